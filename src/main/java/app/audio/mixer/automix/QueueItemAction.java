/*
 * Tells the auto-mixer activity which item was loaded on a deck, passing the deck's channel id so
 * the matching side updates. The target listener must be that activity.
 */
package app.audio.mixer.automix;

import com.prisario.mix.activity.ActivityAutoMixer;
import com.prisario.mix.data.AudioItem;

import app.audio.mixer.stream.Deck;
import app.audio.system.CallbackList;

public final class QueueItemAction implements CallbackList.Action {
    public final Deck player;
    public final AudioItem item;

    public QueueItemAction(Deck player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void accept(Object target) {
        SleepListener action = (SleepListener) target;
        int channel = this.player.channelId;
        ((ActivityAutoMixer) action).updateCurrentItem(channel, this.item);
    }
}
