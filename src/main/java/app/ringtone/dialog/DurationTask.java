/*
 * Runnable that, when run, has its MergePlayModeDialog tint that dialog's muteSeekBar, so the call
 * can be scheduled.
 */
package app.ringtone.dialog;

public final class DurationTask implements Runnable {
    public final MergePlayModeDialog dialog;

    public DurationTask(MergePlayModeDialog mergePlayModeDialog) {
        this.dialog = mergePlayModeDialog;
    }

    @Override
    public final void run() {
        this.dialog.tintSeekBar(this.dialog.muteSeekBar);
    }
}
