/*
 * Asks the Android media store for the file path of each external audio item and returns the paths
 * as a set. A query failure is logged, and whatever was collected before it is returned.
 */
package app.audio.scan;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.base.AppContext;
import app.base.Logger;
import app.privacy.AndroidUtils;

import java.util.HashSet;
import java.util.Set;

public class MusicFileFinder {
    /**
     * Lock that ScanTask holds while loading cachedPaths the first time.
     */
    public final byte[] cacheLock = new byte[0];
    /**
     * Null until ScanTask first needs it, then filled once from queryAudioPaths.
     */
    public Set<String> cachedPaths;

    public final Set<String> queryAudioPaths() {
        HashSet<String> result = new HashSet<>();
        Cursor cursor = null;
        try {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // The _data column holds each item's file path.
            String[] projection = {"_data"};
            cursor = AppContext.get().context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(0));
                }
            }
        } catch (Exception e) {
            Logger.logException("MusicFileFinder", e);
        } finally {
            AndroidUtils.closeCursor(cursor);
        }
        return result;
    }
}
