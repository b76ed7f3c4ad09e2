/*
 * Shows a loaded bitmap in an ImageView, or a placeholder on failure. The view is held by weak
 * reference, so a pending load does not keep it alive. A result is applied only while the view's
 * appwall_load_tag_id tag still equals the key, which drops results for a view since reassigned to
 * another image.
 */
package app.wall.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.base.StringUtils;

import java.lang.ref.WeakReference;

import music.mixer.audio.effect.dj.mixer.R;

public class ImageViewCallback implements ImageCallback {

    public WeakReference<ImageView> viewRef;
    public Drawable placeHolder;

    public ImageViewCallback(ImageView imageView, Drawable placeholder) {
        viewRef = new WeakReference<>(imageView);
        placeHolder = placeholder;
    }

    @Override
    public void onLoadFailed(String giftKey) {
        ImageView imageView = viewRef.get();
        if (imageView != null && StringUtils.equalsSafe(giftKey, imageView.getTag(R.id.appwall_load_tag_id))) {
            imageView.setImageDrawable(placeHolder);
            // Clearing the tag after showing the placeholder means any later result for this key
            // is ignored by this view.
            imageView.setTag(R.id.appwall_load_tag_id, null);
        }
    }

    @Override
    public void onLoadComplete(String giftKey, Bitmap bitmap) {
        ImageView imageView = viewRef.get();
        if (imageView != null && StringUtils.equalsSafe(giftKey, imageView.getTag(R.id.appwall_load_tag_id))) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
