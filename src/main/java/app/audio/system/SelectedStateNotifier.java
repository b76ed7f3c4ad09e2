/*
 * Sets the selected flag of the play/pause button on each BeatMusicActivity listener to the
 * playing value PlaybackController captured when the playing state flipped.
 */
package app.audio.system;

import com.prisario.mix.activity.BeatMusicActivity;

import java.util.Objects;

public final class SelectedStateNotifier implements CallbackList.Action {
    public final PlaybackController owner;
    public final boolean playing;

    public SelectedStateNotifier(PlaybackController controller, boolean playing) {
        this.owner = controller;
        // Fixed at construction, so a delayed dispatch shows the state at the change, not whatever
        // it is later.
        this.playing = playing;
    }

    @Override
    public final void accept(Object obj) {
        PlaybackController.ControllerListener listener = (PlaybackController.ControllerListener) obj;
        Objects.requireNonNull(owner);
        ((BeatMusicActivity) listener).playPauseButton.setSelected(playing);
    }
}
