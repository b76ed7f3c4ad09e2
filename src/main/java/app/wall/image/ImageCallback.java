/*
 * Receives the outcome of an image load, identified by the key it was requested under.
 */
package app.wall.image;

import android.graphics.Bitmap;

public interface ImageCallback {
    void onLoadFailed(String giftKey);

    void onLoadComplete(String giftKey, Bitmap bitmap);
}
