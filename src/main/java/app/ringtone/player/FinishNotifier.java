/*
 * Delivers the final item list to every listener of the task through onFinished; transcodeList
 * posts it to MainHandler's handler after its loop.
 */
package app.ringtone.player;

import java.util.List;

public class FinishNotifier implements Runnable {
    public final TranscodeTask manager;
    public final List audios;

    public FinishNotifier(TranscodeTask manager, List audios) {
        this.manager = manager;
        this.audios = audios;
    }

    @Override
    public void run() {
        for (TranscodeTask.TranscodeListener l : manager.listeners) {
            l.onFinished(manager, audios);
        }
    }
}
