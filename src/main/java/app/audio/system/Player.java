package app.audio.system;

/**
 * Playback controls of a preview player; MusicPlayer implements them over MediaPlayer.
 */
public interface Player {
    void setDataSource(String filePath, boolean autoPlay);

    void start();

    void pause();

    void seekTo(int position, boolean autoStart);

    int getCurrentPosition();

    void setVolume(float volume);

    void setPitch(float pitch);
}
