/*
 * Process-wide cache of decoded bitmaps by key. Soft references let the garbage collector reclaim
 * them under memory pressure.
 */
package app.wall.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ImageCache {

    public static final Map<String, SoftReference<Bitmap>> cache = new HashMap<>();

    /**
     * Returns null and drops the entry when the key is absent, its bitmap was collected, or the
     * bitmap was recycled.
     */
    public static Bitmap getBitmap(String key) {
        SoftReference<Bitmap> value = cache.get(key);
        Bitmap bitmap = value == null ? null : value.get();
        if (bitmap == null || bitmap.isRecycled()) {
            cache.remove(key);
            bitmap = null;
        }
        return bitmap;
    }

    public static void putBitmap(String key, Bitmap bitmap) {
        synchronized (ImageCache.class) {
            SoftReference<Bitmap> value = new SoftReference<>(bitmap);
            cache.put(key, value);
        }
    }
}
