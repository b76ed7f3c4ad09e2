/*
 * Action that PlaybackController dispatches on state 7, after reset(true); it calls
 * updateSongTitle on each listener, cast to BeatMusicActivity, with the controller and a null
 * item.
 */
package app.audio.system;

import com.prisario.mix.activity.BeatMusicActivity;

import java.util.Objects;

public final class ItemClearedNotifier implements CallbackList.Action {
    public final PlaybackController owner;

    public ItemClearedNotifier(PlaybackController controller) {
        this.owner = controller;
    }

    @Override
    public final void accept(Object obj) {
        PlaybackController.ControllerListener listener = (PlaybackController.ControllerListener) obj;
        // Null is passed directly rather than read from currentItem.
        Objects.requireNonNull(owner);
        ((BeatMusicActivity) listener).updateSongTitle(owner, null);
    }
}
