package album.image;

import android.graphics.drawable.Drawable;

import com.prisario.mix.view.TranslateRotateAlbumView;

import d.c.a.q.j.c_2;
import d.c.a.q.k.b_2;

public class TranslateRotateTarget extends c_2 {
    public final TranslateRotateAlbumView albumView;
    public final int slot;

    @Override
    public void d(Drawable drawable) {
        // Slot 0 selects the first drawable; any other value selects the second.
        if (this.slot == 0) {
            this.albumView.firstAlbumDrawable = null;
        } else {
            this.albumView.secondAlbumDrawable = null;
        }
        // postInvalidate also works when called off the UI thread.
        this.albumView.postInvalidate();
    }

    @Override
    public void e(Drawable drawable) {
    }

    @Override
    public void g(Drawable drawable) {
    }

    public TranslateRotateTarget(TranslateRotateAlbumView translateRotateAlbumView, int slot) {
        this.albumView = translateRotateAlbumView;
        this.slot = slot;
    }

    @Override
    public void b(Object resource, b_2 transition) {
        // The resource must be a Drawable, or this cast throws.
        Drawable drawable = (Drawable) resource;
        if (this.slot == 0) {
            this.albumView.firstAlbumDrawable = drawable;
        } else {
            this.albumView.secondAlbumDrawable = drawable;
        }
        // Redraws so the view shows the newly assigned drawable.
        this.albumView.postInvalidate();
    }
}
