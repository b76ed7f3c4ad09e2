/*
 * Adapts an AndroidX Fragment to PermissionHelper through the fragment's own request and rationale
 * methods. Rationale dialogs are shown by SupportRationaleHelper in the child fragment manager.
 */
package app.permission.helper;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class SupportFragmentPermissionHelper  extends SupportRationaleHelper<Fragment> {

    public SupportFragmentPermissionHelper(Fragment host) {
        super(host);
    }

    @Override
    public void requestPermissions(int requestCode, String... perms) {
        host.requestPermissions(perms, requestCode);
    }

    @Override
    public Context getContext() {
        // Null while the fragment is not attached to an activity.
        return host.getActivity();
    }

    @Override
    public boolean shouldShowRationale(String perm) {
        return host.shouldShowRequestPermissionRationale(perm);
    }

    @Override
    public FragmentManager getFragmentManager() {
        return host.getChildFragmentManager();
    }
}
