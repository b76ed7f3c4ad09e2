package app.audio.system;

/**
 * Marker type; callers cast it to MusicPlayer to control playback.
 */
public interface Player {
}
