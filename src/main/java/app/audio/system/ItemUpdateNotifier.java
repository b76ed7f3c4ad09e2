/*
 * Action that PlaybackController dispatches on state 2, the state PrepareSucceededTask sets; it
 * passes the controller and its currentItem to updateSongTitle on each BeatMusicActivity listener.
 */
package app.audio.system;

import com.prisario.mix.activity.BeatMusicActivity;
import com.prisario.mix.data.AudioItem;

public final class ItemUpdateNotifier implements CallbackList.Action {
    public final PlaybackController owner;

    public ItemUpdateNotifier(PlaybackController controller) {
        this.owner = controller;
    }

    @Override
    public final void accept(Object obj) {
        PlaybackController.ControllerListener listener = (PlaybackController.ControllerListener) obj;
        // Read when the action runs on the main thread, so a later reset can already have made it
        // null.
        AudioItem item = owner.currentItem;
        ((BeatMusicActivity) listener).updateSongTitle(owner, item);
    }
}
