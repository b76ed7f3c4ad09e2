/*
 * Forwards one progress value for one Audio to every listener of the task;
 * TranscodeTask.onProgress posts one for each update.
 */
package app.ringtone.player;

import com.prisario.ringtone.entity.Audio;

public class ItemProgressNotifier implements Runnable {
    public final TranscodeTask manager;
    public final Audio audio;
    public final int progress;

    public ItemProgressNotifier(TranscodeTask manager, Audio audio, int progress) {
        this.manager = manager;
        this.audio = audio;
        this.progress = progress;
    }

    @Override
    public void run() {
        for (TranscodeTask.TranscodeListener l : manager.listeners) {
            l.onItemProgress(manager, audio, progress);
        }
    }
}
