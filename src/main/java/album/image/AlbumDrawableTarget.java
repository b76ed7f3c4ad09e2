package album.image;

import android.graphics.drawable.Drawable;

import com.prisario.mix.view.RotateAlbumView;

import d.c.a.q.j.d_2;
import d.c.a.q.k.b_2;

public class AlbumDrawableTarget extends d_2 {
    @Override
    public void d(Drawable drawable) {
        ((RotateAlbumView) this.d_4).setAlbumDrawable(null);
    }

    @Override
    public void i(Drawable drawable) {
    }

    public AlbumDrawableTarget(RotateAlbumView rotateAlbumView) {
        super(rotateAlbumView);
    }

    @Override
    public void b(Object resource, b_2 transition) {
        // The resource must be a Drawable, or this cast throws.
        Drawable drawable = (Drawable) resource;
        ((RotateAlbumView) this.d_4).setAlbumDrawable(drawable);
    }
}
