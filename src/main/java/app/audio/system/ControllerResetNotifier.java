/*
 * Action that PlaybackController dispatches after rewinding to 0 on state 6; it casts each
 * listener to BeatMusicActivity and null-checks it and the owner, with no further call.
 */
package app.audio.system;

import com.prisario.mix.activity.BeatMusicActivity;

import java.util.Objects;

public final class ControllerResetNotifier implements CallbackList.Action {
    public final PlaybackController owner;

    public ControllerResetNotifier(PlaybackController controller) {
        this.owner = controller;
    }

    @Override
    public final void accept(Object obj) {
        PlaybackController.ControllerListener listener = (PlaybackController.ControllerListener) obj;
        Objects.requireNonNull(owner);
        // Any listener that is not a BeatMusicActivity makes this cast throw ClassCastException.
        Objects.requireNonNull((BeatMusicActivity) listener);
    }
}
