/*
 * Calls onStopped on each TrackListener; Deck sends it when its player reaches state 6, right
 * after rewinding to 0.
 */
package app.audio.mixer.stream;

import app.audio.system.CallbackList;
import app.audio.system.TrackListener;

public final class StopNotifier implements CallbackList.Action {

    public final Deck channel;

    public StopNotifier(Deck channel) {
        this.channel = channel;
    }

    @Override
    public final void accept(Object obj) {
        ((TrackListener)obj).onStopped(this.channel);
    }
}
