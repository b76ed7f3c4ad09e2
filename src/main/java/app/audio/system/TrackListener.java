/*
 * Receives track events for a Deck, each call naming the Deck it concerns, from loading an
 * AudioItem through progress to stopping.
 */
package app.audio.system;

import com.prisario.mix.data.AudioItem;

import app.audio.mixer.stream.Deck;

public interface TrackListener {
    void onTrackChanged(Deck deck, AudioItem audioItem);

    void onPrepared(Deck deck);

    void onProgress(Deck deck, int progress, int state);

    void onStopped(Deck deck);

    void onPlayingChanged(Deck deck, boolean isPlaying);
}
