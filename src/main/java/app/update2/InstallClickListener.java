/*
 * Click handler for the install prompt's confirm button. It calls BaseDialog.dismissAll, then asks
 * the Play Core update manager to complete the downloaded update, logging any exception instead of
 * propagating it.
 */
package app.update2;

import android.view.View;

import app.base.Logger;
import app.ui.dialog.BaseDialog;

public class InstallClickListener implements View.OnClickListener {
    public final UpdateReminder reminder;


    public InstallClickListener(UpdateReminder updateReminder) {
        this.reminder = updateReminder;
    }

    @Override
    public void onClick(View view) {
        BaseDialog.dismissAll();
        try {
            reminder.updateManager.getAppUpdateManager().completeUpdate();
        } catch (Exception e) {
            Logger.logException("UpdateManager", e);
        }
    }
}
