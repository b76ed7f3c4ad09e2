/*
 * Carries one loading-progress value to the activity and drops it once its loader is cancelled.
 */
package app.ringtone.player;

/**
 * Posted to the main thread with a WaveLoader's loading progress in percent.
 */
public class ProgressUpdate implements Runnable {
    public final WaveLoader loader;
    public final int progress;

    public ProgressUpdate(WaveLoader loader, int progress) {
        this.loader = loader;
        this.progress = progress;
    }

    @Override
    public void run() {
        // Checked when it runs, because the cancel can come after it was posted.
        if (!loader.cancelled) {
            loader.activity.onLoadProgress(progress);
        }
    }
}
