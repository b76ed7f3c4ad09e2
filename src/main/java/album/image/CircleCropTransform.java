package album.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import d.c.a.m.k;
import d.c.a.m.s.c0.d_2;
import d.c.a.m.u.c.i_2;

import java.security.MessageDigest;

public class CircleCropTransform extends i_2 {
    @Override
    public void a(MessageDigest messageDigest) {
        // These fixed bytes feed the digest; changing the string changes every digest this
        // transform produces.
        messageDigest.update("com.prisario.mix.image.CircleTransformation".getBytes(k.a));
    }

    @Override
    public Bitmap c(d_2 pool, Bitmap bitmap, int outWidth, int outHeight) {
        Bitmap cropped = super.c(pool, bitmap, outWidth, outHeight);
        // ARGB_8888 keeps the area outside the circle transparent.
        Bitmap createBitmap = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint(1);
        paint.setFilterBitmap(true);
        paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The radius is half the width, so a 200x100 input draws a radius-100 circle clipped by
        // the 100-pixel height.
        canvas.drawCircle(((float) cropped.getWidth()) / 2.0f, ((float) cropped.getHeight()) / 2.0f, ((float) cropped.getWidth()) / 2.0f, paint);
        return createBitmap;
    }
}
