/*
 * AndroidX counterpart of FrameworkRationaleHelper. It shows a RationaleDialogFragmentCompat under
 * a fixed tag at most once per FragmentManager, and caches the request details in
 * PendingFlags.cache under that tag.
 */
package app.permission.helper;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.base.PendingFlags;
import d.f.b.permission.PermissionRequestData;
import d.f.b.permission.RationaleDialogFragmentCompat;
import app.ui.dialog.DialogManager;

public abstract class SupportRationaleHelper<T> extends PermissionHelper<T> {

    public SupportRationaleHelper(T host) {
        super(host);
    }

    public abstract FragmentManager getFragmentManager();

    @Override
    public void requestWithRationale(int requestCode, DialogManager.AdConfigBuilder rationale, String... perms) {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag("RationaleDialogFragmentCompat");

        // A fragment already under this tag means a rationale is showing, so nothing new is added.
        if (fragment instanceof RationaleDialogFragmentCompat) {
            Log.d("BSPermissionsHelper", "Found existing fragment, not showing rationale.");
            return;
        }

        RationaleDialogFragmentCompat dialogFragment = new RationaleDialogFragmentCompat();
        PermissionRequestData requestData = new PermissionRequestData(rationale, requestCode, perms);
        PendingFlags.cache.put("RationaleDialogFragmentCompat", requestData);
        // The AndroidX FragmentManager offers isStateSaved on every API level, so no version guard
        // is needed here. The request data has already been cached above even when this returns
        // early.
        if (fm.isStateSaved()) {
            return;
        }
        dialogFragment.show(fm, "RationaleDialogFragmentCompat");
    }
}
