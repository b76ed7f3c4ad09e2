/*
 * Turns album rotation steps into seeks on the mixer's current deck, and interrupts the drag once
 * a seek would reach the deck's raw position.
 */
package app.listener;

import com.prisario.mix.activity.ActivityAutoMixer;
import com.prisario.mix.view.RotateAlbumView;

import app.audio.mixer.stream.Deck;

public final class AutoMixerRotateListener implements RotateAlbumView.AlbumRotateListener {
    public final ActivityAutoMixer activity;

    @Override
    public final void onRotate(int value) {
        ActivityAutoMixer activity = this.activity;
        if (value != 0) {
            Deck deck = activity.mixer.currentDeck;
            int position2 = deck.getCurrentPosition();
            int target = position2 + value;
            // Example: position 10000 plus 500 gives 10500, below a raw position of 12000, so it
            // seeks; a target of 12000 or more interrupts the drag instead.
            if (target < deck.getRawPosition()) {
                deck.seekTo(target);
                return;
            }
            activity.albumView.setInterruptDrag(true);
        }
    }

    public AutoMixerRotateListener(ActivityAutoMixer activity) {
        this.activity = activity;
    }
}
