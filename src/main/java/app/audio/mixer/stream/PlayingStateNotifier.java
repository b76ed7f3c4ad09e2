/*
 * Calls onPlayingChanged on each TrackListener with the deck and a flag fixed at construction;
 * Deck sends it only when the player moves into or out of state 3.
 */
package app.audio.mixer.stream;

import app.audio.system.CallbackList;
import app.audio.system.TrackListener;

public final class PlayingStateNotifier implements CallbackList.Action {

    public final Deck channel;
    public final boolean playing;

    public PlayingStateNotifier(Deck channel, boolean playing) {
        this.channel = channel;
        this.playing = playing;
    }

    @Override
    public final void accept(Object obj) {
        ((TrackListener)obj).onPlayingChanged(this.channel, this.playing);
    }
}
