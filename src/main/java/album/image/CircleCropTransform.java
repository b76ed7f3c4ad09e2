/*
 * Glide bitmap transformation that center-crops to the requested size and then paints the crop as
 * a circle on a new transparent ARGB_8888 bitmap. Every instance is equal to every other, and
 * hashCode and the disk cache key come from one fixed string, so all instances share cached
 * results.
 */
package album.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

public class CircleCropTransform extends CenterCrop {
    @Override
    public boolean equals(Object o) {
        return o instanceof CircleCropTransform;
    }

    @Override
    public int hashCode() {
        return "com.prisario.mix.image.CircleTransformation".hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update("com.prisario.mix.image.CircleTransformation".getBytes(Key.CHARSET));
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
        // The center crop gives a bitmap of outWidth by outHeight, and the circle is drawn onto a
        // newly allocated bitmap rather than one taken from the pool.
        Bitmap cropped = super.transform(pool, bitmap, outWidth, outHeight);
        Bitmap createBitmap = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the circle's edge.
        Paint paint = new Paint(1);
        paint.setFilterBitmap(true);
        paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The radius is half the width, so a non-square crop such as 200x100 gets a circle
        // centered at 100,50 with radius 100, which is cut off at the top and bottom.
        canvas.drawCircle(((float) cropped.getWidth()) / 2.0f, ((float) cropped.getHeight()) / 2.0f, ((float) cropped.getWidth()) / 2.0f, paint);
        return createBitmap;
    }
}
