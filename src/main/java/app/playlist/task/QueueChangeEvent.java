/*
 * Applies all writes in one transaction on the store's shared database, one update per item keyed
 * on the set's key and the item's id. setTransactionSuccessful is reached only after every update
 * has run, so any exception is logged and the transaction ends without being marked successful.
 */
package app.playlist.task;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.base.Logger;
import app.mixer.media.library.store.PlaylistStore;
import app.privacy.AndroidUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Writes each item's queuePosition into the sort column of its playlist_map row.
 */
public final class QueueChangeEvent implements Runnable {
    public final PlayQueue editor;
    public final List items;

    @Override
    public final void run() {
        PlayQueue editor = this.editor;
        List items = this.items;
        PlaylistStore playlistStore = PlaylistStore.getInstance();
        AudioItemSet playlistSet = editor.playlistSet;
        // It starts as null so that the finally block still has a value to pass if acquire throws.
        SQLiteDatabase db = null;
        try {
            db = playlistStore.dbHelper.acquire();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            // Slot 0 stays the set's key and only slot 1 changes per item, while the one
            // ContentValues has its sort entry overwritten each time.
            String[] whereArgs = new String[]{String.valueOf(playlistSet.key), null};
            Iterator iterator = items.iterator();

            // store each item's sort position in the playlist
            while (iterator.hasNext()) {
                // The list is raw, so an element that is not an AudioItem throws here and ends up
                // in the catch block.
                AudioItem item = (AudioItem) iterator.next();
                values.put("sort", item.queuePosition);
                whereArgs[1] = String.valueOf(item.id);
                // An item with no matching row just updates zero rows, and an empty list commits
                // with no changes.
                db.update("playlist_map", values, "p_id = ? and a_id = ?", whereArgs);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(playlistStore.getClass().getSimpleName(), e);
        } finally {
            AndroidUtils.endTransactionSafely(db);
            playlistStore.dbHelper.release();

        }

    }

    public QueueChangeEvent(PlayQueue editor, List items) {
        this.editor = editor;
        this.items = items;
    }
}
