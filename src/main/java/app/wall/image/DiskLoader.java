/*
 * Decodes gift image files on a background thread and delivers the bitmap, or a failure, to
 * callbacks on the main thread. Pending tasks sit in the shared pendingTasks list, so findTask can
 * locate one already queued for the same key and path and a new caller can join it rather than
 * decode again. Each task removes itself after posting its result, and decoded bitmaps are also
 * put into ImageCache.
 */
package app.wall.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.base.Logger;
import app.base.MainHandler;
import app.base.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DiskLoader {

    /**
     * Guarded by locking the list itself, as findTask and LoadTask.run do.
     */
    public static final List<LoadTask> pendingTasks = new ArrayList<>();

    public static LoadTask findTask(String key, String path) {
        synchronized (pendingTasks) {
            for (LoadTask task : pendingTasks) {
                if (StringUtils.equalsSafe(path, task.path) && StringUtils.equalsSafe(key, task.key)) {
                    return task;
                }
            }
            return null;
        }
    }

    /**
     * Returns null rather than throwing when decoding fails or runs out of memory. Keys ending in
     * .jpg decode as RGB_565, two bytes per pixel instead of four, since JPEG carries no alpha.
     */
    public static Bitmap decodeBitmap(String key, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inDither = false;
        options.inPreferredConfig = key.endsWith(".jpg") ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        options.inMutable = false;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (Exception ex) {
            if (Logger.enabled)
                Log.e("AppWallDiskLoader", ex.getMessage());
        } catch (OutOfMemoryError ex) {
            if (Logger.enabled)
                Log.e("AppWallDiskLoader", ex.getMessage());
            System.gc();
        }
        return bitmap;
    }

    public static class LoadTask implements Runnable {
        public final String key;
        public final String path;
        public final List<ImageCallback> callbacks;

        public LoadTask(String iconKey, String path) {
            this.key = iconKey;
            this.path = path;
            this.callbacks = new ArrayList<>();
        }

        @Override
        public void run() {
            Bitmap bitmap = decodeBitmap(key, path);
            if (bitmap != null) {
                MainHandler.getInstance().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // get copy of callbacks and clear
                        List<ImageCallback> callbacks;
                        // Copying and clearing under the lock lets the callbacks run without
                        // holding it, and each one listed at this moment is called once.
                        synchronized (LoadTask.this.callbacks) {
                            callbacks = new ArrayList<>(LoadTask.this.callbacks);
                            LoadTask.this.callbacks.clear();
                        }
                        for (ImageCallback callback : callbacks) {
                            callback.onLoadComplete(key, bitmap);
                        }
                        // put cache
                        ImageCache.putBitmap(key, bitmap);
                    }
                });
            } else {
                MainHandler.getInstance().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // get copy of callbacks and clear
                        List<ImageCallback> callbacks;
                        synchronized (LoadTask.this.callbacks) {
                            callbacks = new ArrayList<>(LoadTask.this.callbacks);
                            LoadTask.this.callbacks.clear();
                        }
                        for (ImageCallback callback : callbacks) {
                            callback.onLoadFailed(key);
                        }
                    }
                });
            }
            // Removal follows the post, so a findTask after this point starts a new task even if
            // delivery has not run yet.
            synchronized (pendingTasks) {
                pendingTasks.remove(this);
            }
        }
    }
}
