/*
 * Listener-list action sent after a player error resets the deck; it calls onPrepared on each
 * TrackListener with the deck.
 */
package app.audio.mixer.stream;

import app.audio.system.CallbackList;
import app.audio.system.TrackListener;

public final class ErrorNotifier implements CallbackList.Action {

    public final Deck channel;

    public ErrorNotifier(Deck channel) {
        this.channel = channel;
    }

    @Override
    public final void accept(Object obj) {
        ((TrackListener)obj).onPrepared(this.channel);
    }
}
