package app.update2;

import android.view.View;

import lib.core.base.Logger;
import lib.core.base.dialog.BaseDialog;

/**
 * Closes all dialogs first, then installs the downloaded update; failures are only logged.
 */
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
            Logger.error("UpdateManager", e);
        }
    }
}
