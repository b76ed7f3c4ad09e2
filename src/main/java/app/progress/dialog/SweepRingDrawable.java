/*
 * Draws a single ring whose stroke is painted with a sweep gradient around the center, going from
 * color at alpha 0 to color at alpha 204. The gradient is built from color in onBoundsChange, so a
 * change to color takes effect only at the next bounds change.
 */
package app.progress.dialog;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

public class SweepRingDrawable extends Drawable {
    public final Paint paint;
    public int color;

    public SweepRingDrawable(int strokeWidth) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        color = 0xFFFFFFFF;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // The radius is half the shorter side minus half the stroke, which keeps the stroke inside
        // the bounds. For example, 96x96 bounds with an 8px stroke give radius 44, so the outer
        // edge reaches 48.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2f - paint.getStrokeWidth() / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return 255 - Color.alpha(paint.getColor());
    }

    @Override
    public void onBoundsChange(@NonNull Rect bounds) {
        int fadeTo = ColorUtils.setAlphaComponent(color, 0);
        int fadeAway = ColorUtils.setAlphaComponent(color, 204);
        paint.setShader(new SweepGradient(bounds.centerX(), bounds.centerY(), fadeTo, fadeAway));
    }
}
