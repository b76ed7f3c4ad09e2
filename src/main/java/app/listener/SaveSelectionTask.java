/*
 * Background save for the item-select screen: passes the chosen songs and the activity's set to
 * the playlist manager, shows the outcome as a toast, and on success announces the change and
 * closes the screen.
 */
package app.listener;

import com.prisario.mix.activity.ActivityAudioItemSelect;

import audio.model.PlaylistChangedEvent;
import app.core.mix.library.MusicLibrary;
import app.playlist.task.PlaylistManager;
import app.base.ToastUtils;

import java.util.List;

public final class SaveSelectionTask implements Runnable {
    public final ActivityAudioItemSelect activity;
    public final List songs;

    @Override
    public final void run() {
        ActivityAudioItemSelect activity = this.activity;
        int resultCode = MusicLibrary.getInstance().playlistManager.removeItems(this.songs, activity.audioItemSet);
        ToastUtils.showToast(activity, 0, PlaylistManager.getResultMessage(activity, activity.audioItemSet.id, resultCode));
        // Negative codes are failures: the toast still shows, but no event is posted and the
        // screen stays open.
        if (resultCode >= 0) {
            MusicLibrary.getInstance().post(new PlaylistChangedEvent());
            activity.runOnUiThread(() -> activity.finish());
        }
    }

    public SaveSelectionTask(ActivityAudioItemSelect activity, List songs) {
        this.activity = activity;
        this.songs = songs;
    }
}
