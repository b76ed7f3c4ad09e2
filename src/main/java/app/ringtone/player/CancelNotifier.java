/*
 * Calls onCancelled on every listener of the task; TranscodeTask.start posts it to MainHandler's
 * handler when a run fails with the cancel flag set.
 */
package app.ringtone.player;

public class CancelNotifier implements Runnable {
    public final TranscodeTask manager;

    public CancelNotifier(TranscodeTask manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        for (TranscodeTask.TranscodeListener l : manager.listeners) {
            l.onCancelled(manager);
        }
    }
}
