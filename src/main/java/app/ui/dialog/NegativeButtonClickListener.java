/*
 * Click handler for the negative button. It calls the builder's negativeListener with
 * BUTTON_NEGATIVE if one is set and otherwise dismisses the dialog; a set listener must dismiss
 * the dialog itself.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

public class NegativeButtonClickListener implements View.OnClickListener {
    public final DialogManager dialog;
    public final DialogManager.AdConfigBuilder params;

    public NegativeButtonClickListener(DialogManager dialog, DialogManager.AdConfigBuilder params) {
        this.dialog = dialog;
        this.params = params;
    }

    @Override
    public void onClick(View v) {
        if (params.negativeListener != null) {
            params.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        } else {
            dialog.dismiss();
        }
    }
}
