/*
 * Rebuilds one rounded-rectangle path whenever the size or the radii change and clips the whole
 * draw pass to it, so background, children and foreground share the same outline.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout whose background and children are clipped to a rounded rectangle. The radii come in
 * x/y pairs per corner in the order top-left, top-right, bottom-right, bottom-left, as in
 * Path.addRoundRect.
 */
public class CornerFrameLayout extends FrameLayout {
    public final float[] radii = new float[8];
    public final Path clipPath = new Path();
    public final RectF bounds = new RectF();

    public CornerFrameLayout(Context context) {
        this(context, null);
    }

    public CornerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup with no background may otherwise skip draw(), and the clip would never be
        // applied.
        setWillNotDraw(false);
    }

    public void setRadiusArray(float[] radiusArray) {
        for (int i = 0; i < radii.length; i++) {
            // Copies up to eight values; missing entries and a null array become 0, giving square
            // corners.
            radii[i] = radiusArray != null && i < radiusArray.length ? radiusArray[i] : 0f;
        }
        // Built with the current size, which is 0 by 0 before the first layout; onSizeChanged
        // rebuilds it then.
        updatePath(getWidth(), getHeight());
        invalidate();
    }

    public final void updatePath(int w, int h) {
        clipPath.reset();
        bounds.set(0, 0, w, h);
        clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath(w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        // restoreToCount removes the clip again after super.draw.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
