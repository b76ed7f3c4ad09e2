/*
 * The callback contract that MusicLibrary invokes on the main thread for every broadcast.
 */
package app.core.mixer.library;

/**
 * Receives what MusicLibrary broadcasts: events through onEvent, and refresh when the library's
 * songs or their order changed.
 */
public interface EventListener {
    void onEvent(Object event);

    void refresh();
}
