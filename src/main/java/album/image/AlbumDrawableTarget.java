/*
 * Glide target that shows each loaded drawable on a RotateAlbumView and sets the view's album
 * drawable to null when a load fails.
 */
package album.image;

import android.graphics.drawable.Drawable;

import com.prisario.mix.view.RotateAlbumView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

public class AlbumDrawableTarget extends CustomViewTarget<RotateAlbumView, Drawable> {
    /**
     * The error drawable Glide passes in is ignored, so a failed load leaves the view with no
     * album art instead of a placeholder.
     */
    @Override
    public void onLoadFailed(@Nullable Drawable drawable) {
        ((RotateAlbumView) this.view).setAlbumDrawable(null);
    }

    /**
     * Empty, so when Glide clears the request the view keeps whatever drawable it last received.
     */
    @Override
    protected void onResourceCleared(@Nullable Drawable drawable) {
    }

    public AlbumDrawableTarget(RotateAlbumView rotateAlbumView) {
        super(rotateAlbumView);
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        Drawable drawable = resource;
        ((RotateAlbumView) this.view).setAlbumDrawable(drawable);
    }
}
