/*
 * Singleton data access for playlist_map. Each call borrows the database from a DbConnectionHolder
 * and releases it in finally. Calls read a set's songs in sort order, append new songs after the
 * highest sort value, and delete rows by set and path or by path alone. Rows are keyed by the
 * set's key in p_id and matched by file path in data. Errors are logged and returned as an empty
 * or partial list, -1 or false rather than thrown.
 */
package app.mixer.media.library.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.base.AppContext;
import app.base.FileUtils;
import app.base.Logger;
import app.db.proxy.DbConnectionHolder;
import app.privacy.AndroidUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The songs of each playlist and of the queue, kept in playlist_map under the set's key.
 */
public class PlaylistStore {

    private static volatile PlaylistStore instance;

    public final DbConnectionHolder dbHelper;

    private PlaylistStore() {
        dbHelper = new DbConnectionHolder(new PlaylistDbHelper(AppContext.getInstance().application));
    }

    /**
     * Double-checked locking on the volatile field builds a single instance from AppContext's
     * application, which must already be set.
     */
    public static PlaylistStore getInstance() {
        if (instance == null) {
            synchronized (PlaylistStore.class) {
                if (instance == null) {
                    instance = new PlaylistStore();
                }
            }
        }
        return instance;
    }

    /**
     * The set's songs in the order of their sort column.
     */
    public List<AudioItem> queryItems(AudioItemSet set) {
        ArrayList<AudioItem> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.acquire();
            // Ties in sort fall back to insertion order through _id, so rows sharing a sort value
            // keep a stable order.
            cursor = db.query("playlist_map", new String[]{"a_id", "title", "album", "album_Id", "artist", "data", "duration", "sort"},
                    "p_id = ?", new String[]{String.valueOf(set.key)}, null, null, "sort asc, _id asc");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AudioItem item = new AudioItem();
                    // Column indexes follow the projection above: a_id becomes the item id and
                    // sort becomes queuePosition. folder is derived from the path, not stored.
                    item.id = cursor.getLong(0);
                    item.title = cursor.getString(1);
                    item.album = cursor.getString(2);
                    item.albumId = cursor.getLong(3);
                    item.artist = cursor.getString(4);
                    item.path = cursor.getString(5);
                    item.length = cursor.getInt(6);
                    item.queuePosition = cursor.getInt(7);
                    item.folder = FileUtils.getParentPath(item.path);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // The rows read before a failure stay in the returned list.
            Logger.logException(getClass().getSimpleName(), e);
        } finally {
            AndroidUtils.closeQuietly(cursor);
            dbHelper.release();
        }
        return list;
    }

    /**
     * Adds the songs that the set does not hold yet, after its last one. Returns the count added,
     * or -1 on failure.
     */
    public int removeItems(List<AudioItem> list, AudioItemSet set) {
        int added = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.acquire();
            String[] whereArgs = {String.valueOf(set.key)};
            HashSet<String> paths = new HashSet<>();
            int sort = 0;
            // The first pass collects the set's existing paths and the highest sort value. For
            // example, sorts 1, 2 and 5 leave sort at 5, so the next added song gets 6.
            cursor = db.query("playlist_map", new String[]{"data", "sort"}, "p_id = ?", whereArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    paths.add(cursor.getString(0));
                    sort = Math.max(sort, cursor.getInt(1));
                } while (cursor.moveToNext());
            }
            // The cursor is closed and nulled before the transaction, so the finally block does
            // not close it again.
            AndroidUtils.closeQuietly(cursor);
            cursor = null;
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for (AudioItem item : list) {
                // Null paths are skipped, and paths.add also acts as the duplicate check. A song
                // already in the set, or repeated in the list, is added only once.
                if (item.path == null || !paths.add(item.path)) {
                    continue;
                }
                sort++;
                values.clear();
                values.put("p_id", set.key);
                values.put("a_id", item.id);
                values.put("title", item.title);
                values.put("album", item.album);
                values.put("album_Id", item.albumId);
                values.put("artist", item.artist);
                values.put("data", item.path);
                values.put("duration", item.length);
                values.put("sort", sort);
                // A failed insert returns -1 and is not counted, but sort has already advanced, so
                // sort values can have gaps.
                if (db.insert("playlist_map", null, values) != -1) {
                    added++;
                }
            }
            // Reached only when the loop finishes. An exception skips it, leaving the transaction
            // unmarked so its inserts are not committed, and the method returns -1.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(getClass().getSimpleName(), e);
            added = -1;
        } finally {
            AndroidUtils.closeQuietly(cursor);
            AndroidUtils.endTransactionSafely(db);
            dbHelper.release();
        }
        return added;
    }

    /**
     * Removes the song from the set; true when a row was deleted.
     */
    public boolean removeItem(AudioItem item, AudioItemSet set) {
        // Matches by set key and path, so every row with that path in the set is removed.
        return delete("p_id = ? and data = ?", String.valueOf(set.key), item.path);
    }

    /**
     * Removes the song from every playlist and the queue, as when its file is deleted; true when a
     * row was deleted.
     */
    public boolean removeItem(AudioItem item) {
        return delete("data = ?", item.path);
    }

    /**
     * Returns true only when at least one row matched. Errors are logged and read as false.
     */
    private boolean delete(String where, String... args) {
        boolean removed = false;
        try {
            removed = dbHelper.acquire().delete("playlist_map", where, args) > 0;
        } catch (Exception e) {
            Logger.logException(getClass().getSimpleName(), e);
        } finally {
            dbHelper.release();
        }
        return removed;
    }
}
