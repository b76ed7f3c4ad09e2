/*
 * Action that PlaybackController.reset dispatches after clearing currentItem; it passes the
 * controller and its currentItem to updateSongTitle on each listener, cast to BeatMusicActivity.
 */
package app.audio.system;

import com.prisario.mix.activity.BeatMusicActivity;
import com.prisario.mix.data.AudioItem;

public final class ItemChangedNotifier implements CallbackList.Action {
    public final PlaybackController owner;

    public ItemChangedNotifier(PlaybackController controller) {
        this.owner = controller;
    }

    @Override
    public final void accept(Object obj) {
        PlaybackController.ControllerListener listener = (PlaybackController.ControllerListener) obj;
        // Read when the action runs, not when it is built, so after reset this is null.
        AudioItem item = owner.currentItem;
        ((BeatMusicActivity) listener).updateSongTitle(owner, item);
    }
}
