/*
 * Draws a translucent dark mask over the whole layout and cuts a soft-edged transparent circle
 * over anchorView to spotlight it. The hole is drawn with a CLEAR xfermode on a software layer, so
 * it erases the mask instead of painting over it.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MainGuideBgFrameLayout extends FrameLayout {
    /**
     * Alpha 0xc8 is about 78% opaque black.
     */
    public int maskColor = 0xc8000000;

    public Paint paint;
    public View anchorView;
    public int radiusPadding;

    public MainGuideBgFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainGuideBgFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.INNER));
        // A software layer is needed for BlurMaskFilter, and it lets CLEAR erase only this view's
        // own pixels.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // ViewGroups skip onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A mask color of 0 falls back to the default, so a fully transparent mask isn't possible.
        canvas.drawColor(maskColor != 0 ? maskColor : 0xc8000000);

        if (anchorView != null) {
            int[] anchorViewLoc = new int[2];
            anchorView.getLocationInWindow(anchorViewLoc);

            int left = anchorViewLoc[0];
            int top = anchorViewLoc[1];

            int[] selfLocation = new int[2];
            getLocationInWindow(selfLocation);

            // Converts the anchor's window position into this layout's local coordinates.
            left -= selfLocation[0];
            top -= selfLocation[1];

            int width = anchorView.getWidth();
            int height = anchorView.getHeight();

            // Example: an 80x40 anchor with padding 10 gets a hole of radius 40+10=50 centered on
            // the anchor.
            canvas.drawCircle(left + width / 2, top + height / 2, Math.max(width, height) / 2 + radiusPadding, paint);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        this.maskColor = color;
    }

    public void setAnchorView(View view) {
        this.anchorView = view;
    }

    /**
     * An int overload separate from View.setPadding; it only widens the hole's radius.
     */
    public void setPadding(int padding) {
        this.radiusPadding = padding;
    }
}
