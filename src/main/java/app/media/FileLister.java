/*
 * Maps a file system path to its MediaStore row. queryId looks up the row id in the external Files
 * table by an exact _data match. getContentUri turns that id into a content URI under the audio,
 * video, image or generic Files collection, chosen from the MimeTypes category of the path's
 * extension and the volume StorageVolumes reports for the path. getPathsInBucket, reached through
 * the lazily created singleton, lists every indexed path whose bucket_id equals the hash AppUtils
 * computes for a folder path.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.base.AppContext;
import app.privacy.AndroidUtils;
import app.storage.util.StorageVolumes;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class FileLister {
    public static FileLister instance;
    public static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    public static final Uri IMAGES_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    public static final Uri AUDIO_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    public static final String TAG = "robin_" + FileLister.class.getSimpleName();

    public final Context context;
    public final ContentResolver contentResolver;

    /**
     * Double-checked creation: the first caller builds the instance from the context held by
     * AppContext, so AppContext must already be set up.
     */
    public static FileLister getInstance() {
        if (instance == null) {
            synchronized (FileLister.class) {
                if (instance == null) {
                    instance = new FileLister();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the path has no MediaStore row (id 0). Category 1 picks audio, 2 video, 4
     * images, and anything else the generic Files collection. For example, "/x/Song.MP3" resolves
     * to category 1 and yields the audio URI of its volume with the row id appended.
     */
    public static Uri getContentUri(Context context, String path) {
        long queryId = queryId(context, path);
        if (queryId != 0) {
            Uri uri;
            int category = MimeTypes.getMimeType(path).category;
            if (category == 1) {
                String volumeForPath = StorageVolumes.getVolumeForPath(context, path);
                uri = MediaStore.Audio.Media.getContentUri(volumeForPath);
            } else if (category == 2) {
                String volumeForPath = StorageVolumes.getVolumeForPath(context, path);
                uri = MediaStore.Video.Media.getContentUri(volumeForPath);
            } else {
                String volumeForPath = StorageVolumes.getVolumeForPath(context, path);
                if (category == 4) {
                    uri = MediaStore.Images.Media.getContentUri(volumeForPath);
                } else {
                    uri = MediaStore.Files.getContentUri(volumeForPath);
                }
            }
            return ContentUris.withAppendedId(uri, queryId);
        }
        return null;
    }

    public static long queryId(Context context, String path) {
        long id = 0;
        try {
            Cursor cursor = context.getContentResolver().query(FILES_URI, new String[]{"_id"}, "_data=?", new String[]{path}, null);
            if (cursor != null) {
                // If several rows match, the id of the last row read is kept. The result stays 0
                // when nothing matches, the cursor is null or an id does not parse as a long.
                while (cursor.moveToNext()) {
                    id = Long.parseLong(cursor.getString(cursor.getColumnIndex("_id")));
                }
                cursor.close();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return id;
    }

    public FileLister() {
        this.context = AppContext.getInstance().context;
        this.contentResolver = context.getContentResolver();
    }

    public List<String> getPathsInBucket(String path) {
        long pathHash = AppUtils.getPathHash(path);
        ArrayList<String> paths = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A query failure is printed and the paths gathered so far are returned, so an empty
            // list can mean no rows or an error. The finally block closes the cursor whether or
            // not it was opened.
            cursor = contentResolver.query(FILES_URI, new String[]{"_data"}, "bucket_id=?", new String[]{String.valueOf(pathHash)}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    paths.add(cursor.getString(cursor.getColumnIndex("_data")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AndroidUtils.closeCursorWithDatabase(cursor, null);
        }
        return paths;
    }
}
