/*
 * Deletes every row of the queue's playlist from playlist_map on whichever thread runs it, using
 * the store's shared database helper. Failures are logged under the store's class name and are not
 * rethrown.
 */
package app.playlist.task;

import android.database.sqlite.SQLiteDatabase;

import com.prisario.mix.data.AudioItemSet;

import app.base.Logger;
import app.mixer.media.library.store.PlaylistStore;

public final class ClearPlaylistTask implements Runnable {
    public final PlayQueue editor;

    @Override
    public final void run() {
        PlaylistStore playlistStore = PlaylistStore.getInstance();
        AudioItemSet audioItemSet = this.editor.playlistSet;
        // Removes every playlist_map row whose p_id equals the set's key.
        String tableName = "playlist_map";
        try {
            SQLiteDatabase sqLiteDatabase = playlistStore.dbHelper.acquire();
            StringBuilder sb = new StringBuilder();
            // The key is written into the clause itself, which is why delete gets null selection
            // arguments.
            sb.append("p_id = ");
            sb.append(audioItemSet.key);
            // An empty playlist just deletes zero rows, without an error.
            sqLiteDatabase.delete(tableName, sb.toString(), null);
        } catch (Exception e) {
            String simpleName = playlistStore.getClass().getSimpleName();
            Logger.logException(simpleName, e);
        } finally {
            // The helper is released in every case, including after a failure.
            playlistStore.dbHelper.release();
        }
    }

    public ClearPlaylistTask(PlayQueue editor) {
        this.editor = editor;
    }

}
