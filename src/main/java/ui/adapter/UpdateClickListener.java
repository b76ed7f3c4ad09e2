/*
 * Dialog button handler that ignores which button was pressed, dismisses dialogs through
 * BaseDialog.dismissAll, and then opens the store link that AndroidUtils builds from the host
 * activity's package name.
 */
package ui.adapter;

import android.app.Activity;
import android.content.DialogInterface;

import app.ui.dialog.BaseDialog;
import app.privacy.AndroidUtils;

public final class UpdateClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public UpdateClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity = this.activity;
        BaseDialog.dismissAll();
        AndroidUtils.openUrlPreferStore(activity, AndroidUtils.buildStoreUrl(activity.getPackageName()));
    }
}
