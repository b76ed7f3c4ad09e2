/*
 * Runnable that inserts a playlist row with the given name and the current time into
 * PlaylistStore's database, then reports success or failure with a toast. On success it announces
 * the new set through MusicLibrary's post. When the dialog's activity is ActivityAudioLibrary, it
 * also opens the song picker for the set on the UI thread.
 */
package app.mix.dialog;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.data.AudioItemSet;

import app.base.Logger;
import app.base.ToastUtils;
import app.core.mix.library.MusicLibrary;
import app.mixer.media.library.store.PlaylistStore;
import audio.model.AudioSetAddedEvent;

import music.mixer.audio.effect.dj.mixer.R;

public final class CreatePlaylistTask implements Runnable {
    public final DialogNewPlaylist owner;
    public final String playlistName;

    public CreatePlaylistTask(DialogNewPlaylist dialog, String name) {
        owner = dialog;
        playlistName = name;
    }

    @Override
    public final void run() {
        DialogNewPlaylist dialog = owner;
        String name = playlistName;
        PlaylistStore store = PlaylistStore.getInstance();
        // Stays null on any failure, which selects the failure toast.
        AudioItemSet result = null;
        try {
            SQLiteDatabase database = store.dbHelper.acquire();
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("setup_time", Long.valueOf(System.currentTimeMillis()));
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, so only a positive
            // id builds the set, and that id becomes its key.
            long insert = database.insert("playlist", null, values);
            if (insert > 0L) {
                result = new AudioItemSet();
                result.name = name;
                result.key = insert;
                result.id = -6;
            }
        } catch (Exception e) {
            Logger.logException(store.getClass().getSimpleName(), e);
        } finally {
            // Runs on every path, including exceptions, to pair with the acquire.
            store.dbHelper.release();
        }
        if (result != null) {
            ToastUtils.show(dialog.activity, R.string.succeed);
            MusicLibrary.getInstance().post(new AudioSetAddedEvent(result));
            if (dialog.activity instanceof ActivityAudioLibrary) {
                dialog.activity.runOnUiThread(new OpenAudioSelectTask(dialog, result));
            }
        } else {
            ToastUtils.show(dialog.activity, R.string.failed);
        }
    }
}
