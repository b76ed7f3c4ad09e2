/*
 * Draws its children into an offscreen layer, then erases each corner outside a quarter circle,
 * giving a frame with separately rounded corners. The constructor reads the four radii from styled
 * attributes. A radius of zero skips that corner, so without attributes nothing is clipped.
 * cornerPaint erases with DST_OUT, and only the corners become transparent because dispatchDraw
 * draws into the saved layer and composites it on restore.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.mix.MixStyleables;

public class RoundAngleFrameLayout extends FrameLayout {
    public float radiusTopLeft;
    public float radiusTopRight;
    public float radiusBottomLeft;
    public float radiusBottomRight;

    public Paint cornerPaint;
    public Paint layerPaint;

    public RoundAngleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, MixStyleables.dialogAttrs);
            // Index 2 is the shared default; indices 3, 4, 0 and 1 give top-left, top-right,
            // bottom-left and bottom-right, each falling back to the default.
            float defaultRadius = typedArray.getDimension(2, 0);
            radiusTopLeft = typedArray.getDimension(3, defaultRadius);
            radiusTopRight = typedArray.getDimension(4, defaultRadius);
            radiusBottomLeft = typedArray.getDimension(0, defaultRadius);
            radiusBottomRight = typedArray.getDimension(1, defaultRadius);
            // Recycled once all five values are read; the array must not be used after this.
            typedArray.recycle();
        }

        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.FILL);
        //擦除角落区域，使其透明。
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Plain paint that composites the layer back on restore, with no blend mode of its own.
        layerPaint = new Paint();
        layerPaint.setXfermode(null);
    }


    @Override
    public void dispatchDraw(Canvas canvas) {
        int saveFlags = Canvas.ALL_SAVE_FLAG;
        // Without this layer, the DST_OUT corner paths would erase whatever lies beneath the view,
        // not just the children.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint, saveFlags);

        super.dispatchDraw(canvas);

        if (radiusTopLeft > 0) {
            Path path = new Path();
            // The outline runs from the corner point along both edges and back along the arc, so
            // the closed path is the r-by-r corner square minus the quarter circle; with r = 20,
            // the erased region is the part of the 20x20 corner outside the arc.
            path.moveTo(0, radiusTopLeft);
            path.lineTo(0, 0);
            path.lineTo(radiusTopLeft, 0);
            // The oval has diameter 2r at the corner; starting at -90 degrees (the top) and
            // sweeping -90 ends at the left-edge point where the path began.
            path.arcTo(new RectF(0, 0, radiusTopLeft * 2, radiusTopLeft * 2), -90, -90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }

        if (radiusTopRight > 0) {
            int viewWidth = getWidth();
            Path path = new Path();
            path.moveTo(viewWidth - radiusTopRight, 0);
            path.lineTo(viewWidth, 0);
            path.lineTo(viewWidth, radiusTopRight);
            path.arcTo(new RectF(viewWidth - radiusTopRight * 2, 0, viewWidth, radiusTopRight * 2), 0, -90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }

        if (radiusBottomLeft > 0) {
            int viewHeight = getHeight();
            Path path = new Path();
            path.moveTo(0, viewHeight - radiusBottomLeft);
            path.lineTo(0, viewHeight);
            path.lineTo(radiusBottomLeft, viewHeight);
            path.arcTo(new RectF(0, viewHeight - radiusBottomLeft * 2, radiusBottomLeft * 2, viewHeight), 90, 90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }

        if (radiusBottomRight > 0) {
            int viewHeight = getHeight();
            int viewWidth = getWidth();
            Path path = new Path();
            path.moveTo(viewWidth - radiusBottomRight, viewHeight);
            path.lineTo(viewWidth, viewHeight);
            path.lineTo(viewWidth, viewHeight - radiusBottomRight);
            path.arcTo(new RectF(viewWidth - radiusBottomRight * 2, viewHeight - radiusBottomRight * 2,
                    viewWidth, viewHeight), 0, 90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }

        // Composites the layer, corners erased, onto the canvas.
        canvas.restore();
    }
}
