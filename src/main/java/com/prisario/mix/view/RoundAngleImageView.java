/*
 * ImageView that clips its drawing to a rounded rectangle with a separate radius for each corner.
 * The radii come from layout attributes: one shared radius, overridden by any positive per-corner
 * value. draw renders the normal image into an off-screen bitmap the size of the view, clears the
 * pixels outside the rounded outline, then copies the bitmap to the real canvas. The bitmap is
 * kept between frames and released on detach.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.mix.MixStyleables;

/**
 * 圆角ImageView，先绘制到缓存位图，再用CLEAR模式清除圆角以外的区域
 */
public class RoundAngleImageView extends AppCompatImageView {
    /**
     * Pairs of x and y radii in the corner order Path.addRoundRect uses.
     */
    public float[] radii = new float[8]; // top-left, top-right, bottom-right, bottom-left
    public Canvas cacheCanvas;
    public Bitmap cacheBitmap;
    public Paint paint;
    public Path path;

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * 初始化参数
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, MixStyleables.roundAngleImageView);
            // The indices are positions in MixStyleables.roundAngleImageView; the shared radius
            // fills all eight entries first, so a corner without its own positive value keeps it.
            float radius = ta.getDimension(2, 0);
            float radim_top_left = ta.getDimension(3, 0);
            float radim_top_right = ta.getDimension(4, 0);
            float radim_bottom_right = ta.getDimension(0, 0);
            float radim_bottom_left = ta.getDimension(1, 0);
            radii[0] = radius;
            radii[1] = radius;
            radii[2] = radius;
            radii[3] = radius;
            radii[4] = radius;
            radii[5] = radius;
            radii[6] = radius;
            radii[7] = radius;
            if (radim_top_left > 0) {
                radii[0] = radim_top_left;
                radii[1] = radim_top_left;
            }

            if (radim_top_right > 0) {
                radii[2] = radim_top_right;
                radii[3] = radim_top_right;
            }

            if (radim_bottom_right > 0) {
                radii[4] = radim_bottom_right;
                radii[5] = radim_bottom_right;
            }

            if (radim_bottom_left > 0) {
                radii[6] = radim_bottom_left;
                radii[7] = radim_bottom_left;
            }

            ta.recycle();
        }
        cacheCanvas = new Canvas();
        paint = new Paint();
        path = new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        // With all radii zero there is nothing to clip, so the off-screen pass is skipped.
        boolean isRadiiZero = true;
        for (float value : radii) {
            if (value != 0) {
                isRadiiZero = false;
                break;
            }
        }
        if (isRadiiZero) {
            super.draw(canvas);
            return;
        }
        try {
            // The cache is sized from the view and remade when the view size changes. A zero width
            // or height makes createBitmap throw, and the catch falls back to a plain draw.
            if (cacheBitmap == null || cacheBitmap.getWidth() != getWidth()
                    || cacheBitmap.getHeight() != getHeight()) {
                if (cacheBitmap != null) {
                    cacheBitmap.recycle();
                    cacheBitmap = null;
                }
                cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                cacheCanvas.setBitmap(cacheBitmap);
            }
            // The bitmap is reused, so the previous frame is erased first.
            cacheBitmap.eraseColor(Color.TRANSPARENT);
            super.draw(cacheCanvas);
            drawRoundCorners(cacheCanvas);
            // The paint still carries CLEAR from drawRoundCorners; without this reset the copy
            // would erase the destination instead of drawing.
            paint.setXfermode(null);
            canvas.drawBitmap(cacheBitmap, 0, 0, paint);
        } catch (Exception e) {
            // Any failure while building or drawing the cache falls back to an unclipped draw.
            super.draw(canvas);
        }
    }

    /**
     * 圆角的实现
     */
    public final void drawRoundCorners(Canvas canvas) {
        paint.setAntiAlias(true);
        // CLEAR makes every covered pixel fully transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        path.reset();
        RectF rectF = new RectF(0, 0, this.getWidth(), this.getHeight());
        path.addRoundRect(rectF, radii, Path.Direction.CW);
        // The inverse fill makes the path cover everything outside the rounded rectangle, so only
        // the corners are cleared.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(path, paint);
    }

    @Override
    public void onDetachedFromWindow() {
        // Frees the bitmap while detached; the next draw recreates it because cacheBitmap is null.
        if (cacheBitmap != null) {
            if (!cacheBitmap.isRecycled()) {
                cacheBitmap.recycle();
            }
            cacheBitmap = null;
            cacheCanvas.setBitmap(null);
        }
        super.onDetachedFromWindow();
    }
}
