/*
 * Adapts a framework Fragment to PermissionHelper by calling the fragment's own request and
 * rationale methods. Rationale dialogs are shown through FrameworkRationaleHelper.
 */
package app.permission.helper;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

public class FragmentPermissionHelper extends FrameworkRationaleHelper<Fragment> {

    public FragmentPermissionHelper(Fragment host) {
        super(host);
    }

    @SuppressLint("NewApi")
    @Override
    public void requestPermissions(int requestCode, String... perms) {
        host.requestPermissions(perms, requestCode);
    }

    @Override
    public Context getContext() {
        // Returns the attached activity, so this is null while the fragment is detached.
        return host.getActivity();
    }

    @SuppressLint("NewApi")
    @Override
    public boolean shouldShowRationale(String perm) {
        return host.shouldShowRequestPermissionRationale(perm);
    }

    @Override
    public FragmentManager getFragmentManager() {
        // The child manager keeps the rationale dialog nested under this fragment.
        return host.getChildFragmentManager();
    }
}
