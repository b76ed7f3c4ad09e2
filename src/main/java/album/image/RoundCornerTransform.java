/*
 * Glide transformation that center-crops to the requested size and then draws the crop as a
 * rectangle with rounded corners of a fixed pixel radius. The radius is part of equals, hashCode
 * and the disk cache key, so different radii are cached separately and equal radii share entries.
 * The output bitmap comes from Glide's pool when the pool supplies one.
 */
package album.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import app.support.text.util.MathUtil;
import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

public class RoundCornerTransform extends CenterCrop {
    /**
     * Corner radius in pixels, used for both the x and y radius; a value of zero gives square
     * corners.
     */
    public final int radius;

    public RoundCornerTransform(int radius) {
        this.radius = radius;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof RoundCornerTransform) && ((RoundCornerTransform) o).radius == this.radius;
    }

    @Override
    public int hashCode() {
        // For example, radius 8 gives the class-name hash times 31 plus 8.
        return (RoundCornerTransform.class.getName().hashCode() * 31) + this.radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key bytes include the radius, so each radius gets its own disk cache entries.
        messageDigest.update(MathUtil.startBuilder("com.prisario.mix.image.RoundTransform-").append(this.radius).toString().getBytes(Key.CHARSET));
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
        Bitmap cropped = super.transform(pool, bitmap, outWidth, outHeight);
        Bitmap result = pool.get(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        // If the pool gives nothing, a fresh bitmap of the cropped size is allocated.
        if (result == null) {
            result = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(1);
        paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rectF = new RectF(0.0f, 0.0f, (float) cropped.getWidth(), (float) cropped.getHeight());
        int cornerRadius = this.radius;
        canvas.drawRoundRect(rectF, (float) cornerRadius, (float) cornerRadius, paint);
        return result;
    }
}
