/*
 * Calls onProgress on each TrackListener with the deck, its duration field read at dispatch, and
 * the position captured when the notifier was built.
 */
package app.audio.mixer.stream;

import app.audio.system.CallbackList;
import app.audio.system.TrackListener;

public final class PositionNotifier implements CallbackList.Action {

    public final Deck channel;
    public final int position;

    public PositionNotifier(Deck channel, int position) {
        this.channel = channel;
        this.position = position;
    }

    @Override
    public final void accept(Object obj) {
        ((TrackListener)obj).onProgress(this.channel, this.channel.getRawPosition(), this.position);
    }
}
