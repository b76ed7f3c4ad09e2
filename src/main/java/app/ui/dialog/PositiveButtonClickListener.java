/*
 * Click handler for the positive button. It calls the builder's positiveListener with
 * BUTTON_POSITIVE if one is set and otherwise dismisses the dialog; a set listener must dismiss
 * the dialog itself.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

public class PositiveButtonClickListener implements View.OnClickListener {
    public final DialogManager dialog;
    public final DialogManager.AdConfigBuilder params;

    public PositiveButtonClickListener(DialogManager dialog, DialogManager.AdConfigBuilder params) {
        this.dialog = dialog;
        this.params = params;
    }

    @Override
    public void onClick(View v) {
        if (params.positiveListener != null) {
            params.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        } else {
            dialog.dismiss();
        }
    }
}
