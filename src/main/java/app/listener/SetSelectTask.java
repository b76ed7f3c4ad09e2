/*
 * Background task that hands the set-select screen's source items, together with a target set, to
 * the playlist manager, reports the result as a toast, and on success posts a playlist change and
 * closes the screen.
 */
package app.listener;

import com.prisario.mix.activity.ActivityAudioSetSelect;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.privacy.AndroidUtils;
import audio.model.PlaylistChangedEvent;
import app.core.mix.library.MusicLibrary;
import app.playlist.task.PlaylistManager;
import app.base.ToastUtils;

import java.util.List;

public final class SetSelectTask implements Runnable {
    public final ActivityAudioSetSelect activity;
    public final AudioItemSet audioSet;

    @Override
    public final void run() {
        ActivityAudioSetSelect activity = this.activity;
        AudioItemSet audioSet = this.audioSet;
        PlaylistManager playlistManager = MusicLibrary.getInstance().playlistManager;
        AudioItem audioItem = activity.audioItem;

        // Stays -1 when no source applies; that value is then reported as the result code and
        // keeps the screen open.
        int id = -1;
        // Sources in priority order: a single item, then an item list, then all items of the
        // screen's own set.
        if (audioItem != null) {
            id = playlistManager.removeItems(AndroidUtils.singletonList(audioItem), audioSet);
        } else {
            List<AudioItem> list = activity.audioItems;
            if (list != null) {
                id = playlistManager.removeItems(list, audioSet);
            } else {
                AudioItemSet audioItemSet = activity.audioSet;
                if (audioItemSet != null) {
                    int setId = audioItemSet.id;
                    // Only sets with id -6 or -8 have their items loaded; any other set leaves the
                    // result at -1.
                    if (setId == -6 || setId == -8) {
                        id = playlistManager.removeItems(playlistManager.loadItems(audioItemSet), audioSet);
                    }
                }
            }
        }

        ToastUtils.showToast(activity, 0, PlaylistManager.getResultMessage(activity, audioSet.id, id));
        if (id >= 0) {
            MusicLibrary.getInstance().post(new PlaylistChangedEvent());
            activity.runOnUiThread(() -> activity.finish());
        }
        // Cleared on every path that reaches here, success or failure, after the result is
        // reported.
        activity.loading = false;
    }

    public SetSelectTask(ActivityAudioSetSelect activity, AudioItemSet audioSet) {
        this.activity = activity;
        this.audioSet = audioSet;
    }
}
