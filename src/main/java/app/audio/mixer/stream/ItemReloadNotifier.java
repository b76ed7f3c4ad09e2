/*
 * Calls onTrackChanged on each TrackListener, reading the deck's item when dispatched; Deck sends
 * it when its player enters state 2.
 */
package app.audio.mixer.stream;

import app.audio.system.CallbackList;
import app.audio.system.TrackListener;

public final class ItemReloadNotifier implements CallbackList.Action {

    public final Deck channel;

    public ItemReloadNotifier(Deck channel) {
        this.channel = channel;
    }

    @Override
    public final void accept(Object obj) {
        ((TrackListener)obj).onTrackChanged(this.channel, this.channel.audioItem);
    }
}
