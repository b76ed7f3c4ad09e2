/*
 * Wraps a Deck for the loop and marker code: it reads positions, treats the deck's active flag as
 * enabled, and seeks.
 */
package d.e.j.k.loop;

import app.audio.mixer.stream.Deck;
import app.audio.system.MusicPlayer;

public class PlayerControls {
    public final Deck player;

    public PlayerControls(Deck deck) {
        this.player = deck;
    }

    public int getPosition() {
        return this.player.getCurrentPosition();
    }

    public boolean isEnabled() {
        return this.player.isActive();
    }

    /**
     * Seeks the deck's MusicPlayer, passing flush through, then asks the deck's timer to post an
     * update.
     */
    public void applyPosition(int timeMs, boolean flush) {
        Deck deck = this.player;
        ((MusicPlayer) deck.playback).seekTo(timeMs, flush);
        deck.timer.postUpdate();
    }
}
