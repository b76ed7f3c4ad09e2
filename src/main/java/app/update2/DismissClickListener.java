/*
 * Click handler that calls BaseDialog.dismissAll, used as the install prompt's cancel button.
 */
package app.update2;

import android.view.View;

import app.ui.dialog.BaseDialog;

public class DismissClickListener implements View.OnClickListener {

    public DismissClickListener(UpdateReminder updateReminder) {

    }

    @Override
    public void onClick(View view) {
        BaseDialog.dismissAll();
    }
}
