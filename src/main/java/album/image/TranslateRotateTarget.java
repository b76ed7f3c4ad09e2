/*
 * Glide target that stores a loaded drawable in one of two fields of a TranslateRotateAlbumView,
 * chosen by slot, and then asks the view to redraw. Clearing the request nulls that same field and
 * redraws, while load start and load failure leave the view unchanged.
 */
package album.image;

import android.graphics.drawable.Drawable;

import com.prisario.mix.view.TranslateRotateAlbumView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class TranslateRotateTarget extends CustomTarget<Drawable> {
    public final TranslateRotateAlbumView albumView;
    /**
     * A value of 0 selects firstAlbumDrawable, and any other value selects secondAlbumDrawable.
     */
    public final int slot;

    @Override
    public void onLoadCleared(@Nullable Drawable drawable) {
        if (this.slot == 0) {
            this.albumView.firstAlbumDrawable = null;
        } else {
            this.albumView.secondAlbumDrawable = null;
        }
        // postInvalidate queues a redraw and may be called from a non-UI thread.
        this.albumView.postInvalidate();
    }

    @Override
    public void onLoadStarted(@Nullable Drawable drawable) {
    }

    @Override
    public void onLoadFailed(@Nullable Drawable drawable) {
    }

    public TranslateRotateTarget(TranslateRotateAlbumView translateRotateAlbumView, int slot) {
        this.albumView = translateRotateAlbumView;
        this.slot = slot;
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        Drawable drawable = resource;
        if (this.slot == 0) {
            this.albumView.firstAlbumDrawable = drawable;
        } else {
            this.albumView.secondAlbumDrawable = drawable;
        }
        this.albumView.postInvalidate();
    }
}
