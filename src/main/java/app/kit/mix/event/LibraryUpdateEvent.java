package app.kit.mix.event;

/**
 * Posted by MusicLibrary when a scan replaced its songs.
 */
public class LibraryUpdateEvent {
}
