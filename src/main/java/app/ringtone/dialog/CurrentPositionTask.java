/*
 * Runnable that, when run, has its MergePlayModeDialog tint that dialog's overlapSeekBar, so the
 * call can be scheduled for later.
 */
package app.ringtone.dialog;

public final class CurrentPositionTask implements Runnable {
    public final MergePlayModeDialog dialog;

    public CurrentPositionTask(MergePlayModeDialog mergePlayModeDialog) {
        this.dialog = mergePlayModeDialog;
    }

    @Override
    public final void run() {
        this.dialog.tintSeekBar(this.dialog.overlapSeekBar);
    }
}
