/*
 * Forwards the progress dialog's dismissal to its UpdateTimeout, which cancels that check so any
 * later result or timeout is dropped.
 */
package app.update2;

import android.content.DialogInterface;

public class ProgressDismissListener implements DialogInterface.OnDismissListener {
    public final UpdateReminder.UpdateTimeout timeoutTask;


    public ProgressDismissListener(UpdateReminder updateReminder, UpdateReminder.UpdateTimeout settingCheckTimeoutTask) {
        this.timeoutTask = settingCheckTimeoutTask;

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        timeoutTask.onProgressDialogDismiss();
    }
}
