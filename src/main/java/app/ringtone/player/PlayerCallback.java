/*
 * Callbacks for a player's state, progress, completion and errors; onCompleted is optional to
 * implement.
 */
package app.ringtone.player;

/**
 * Events an AbstractPlayer delivers to its listeners, always on the main thread.
 */
public interface PlayerCallback {
    void onPlayStateChanged(boolean playing);

    void onPlaybackProgress(int duration, int position);

    default void onCompleted() {
    }

    void onError(int code);
}
