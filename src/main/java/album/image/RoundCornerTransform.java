package album.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import app.common.text.builder.MathUtil;
import d.c.a.m.k;
import d.c.a.m.s.c0.d_2;
import d.c.a.m.u.c.i_2;

import java.security.MessageDigest;

public class RoundCornerTransform extends i_2 {
    public final int radius;

    public RoundCornerTransform(int radius) {
        this.radius = radius;
    }

    @Override
    public void a(MessageDigest messageDigest) {
        // The radius is part of the digest input, so radius 8 feeds "...RoundTransform-8" and each
        // radius gives its own digest.
        messageDigest.update(MathUtil.newBuilder("com.prisario.mix.image.RoundTransform-").append(this.radius).toString().getBytes(k.a));
    }

    @Override
    public Bitmap c(d_2 pool, Bitmap bitmap, int outWidth, int outHeight) {
        Bitmap cropped = super.c(pool, bitmap, outWidth, outHeight);
        // ARGB_8888 keeps the cut corners transparent.
        Bitmap result = pool.e(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        // Falls back to a fresh bitmap when the pool call returns null.
        if (result == null) {
            result = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        // Flag 1 is ANTI_ALIAS_FLAG, which smooths the curved edges.
        Paint paint = new Paint(1);
        paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rectF = new RectF(0.0f, 0.0f, (float) cropped.getWidth(), (float) cropped.getHeight());
        int cornerRadius = this.radius;
        // The same radius serves both axes, so corners are circular rather than elliptical.
        canvas.drawRoundRect(rectF, (float) cornerRadius, (float) cornerRadius, paint);
        return result;
    }
}
