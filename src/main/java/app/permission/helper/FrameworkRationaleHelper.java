/*
 * Shows a permission rationale as a framework dialog fragment under a fixed tag, at most once per
 * FragmentManager. It also stores the request details in PendingFlags.cache under that same tag.
 * Subclasses supply the FragmentManager that matches their host.
 */
package app.permission.helper;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.util.Log;

import app.base.PendingFlags;
import d.f.b.permission.PermissionRequestData;
import d.f.b.permission.RationaleDialogFragment;
import app.ui.dialog.DialogManager;

public abstract class FrameworkRationaleHelper<T> extends PermissionHelper<T> {

    public FrameworkRationaleHelper(T host) {
        super(host);
    }

    public abstract FragmentManager getFragmentManager();

    @Override
    public void requestWithRationale(int requestCode, DialogManager.AdConfigBuilder rationale, String... perms) {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag("RationaleDialogFragment");

        // A fragment already registered under this tag means a rationale is up, so a second one is
        // not stacked on top.
        if (fragment instanceof RationaleDialogFragment) {
            Log.d("BFPermissionsHelper", "Found existing fragment, not showing rationale.");
            return;
        }

        // Create new fragment and show rationale
        RationaleDialogFragment dialogFragment = new RationaleDialogFragment();
        PermissionRequestData requestData = new PermissionRequestData(rationale, requestCode, perms);
        // This is cached before the state check, so the request data is stored even when the
        // dialog ends up not being shown.
        PendingFlags.cache.put("RationaleDialogFragment", requestData);
        // This parses as (API 26+ and state saved) or stateSaved, because && binds tighter than
        // ||. isStateSaved exists only from API 26, and show() commits a transaction, which throws
        // IllegalStateException once state is saved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && fm.isStateSaved()
                || dialogFragment.stateSaved) {
            return;
        }
        dialogFragment.show(fm, "RationaleDialogFragment");
    }
}
