/*
 * Calls onTrackChanged on each TrackListener, reading the deck's item when dispatched; Deck.reset
 * sends it right after clearing that item.
 */
package app.audio.mixer.stream;

import app.audio.system.CallbackList;
import app.audio.system.TrackListener;

public final class ChannelItemNotifier implements CallbackList.Action {

    public final Deck channel;

    public ChannelItemNotifier(Deck channel) {
        this.channel = channel;
    }

    @Override
    public final void accept(Object obj) {
        ((TrackListener)obj).onTrackChanged(this.channel, this.channel.audioItem);
    }
}
