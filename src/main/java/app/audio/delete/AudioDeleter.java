/*
 * Groups the listener type used when a song deletion reports back.
 */
package app.audio.delete;

/**
 * Receiver of the outcome of a song deletion run through app.media.TaskExecutor.
 */
public interface AudioDeleter {
    interface Listener {
    }
}
