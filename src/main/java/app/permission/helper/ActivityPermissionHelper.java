/*
 * Adapts a plain framework Activity to PermissionHelper. Permission requests and rationale checks
 * go through ActivityCompat on the host, and rationale dialogs are shown by
 * FrameworkRationaleHelper on the activity's framework FragmentManager.
 */
package app.permission.helper;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;

import androidx.core.app.ActivityCompat;

public class ActivityPermissionHelper extends FrameworkRationaleHelper<Activity> {

    public ActivityPermissionHelper(Activity host) {
        super(host);
    }

    @Override
    public void requestPermissions(int requestCode, String... perms) {
        ActivityCompat.requestPermissions(host, perms, requestCode);
    }

    @Override
    public Context getContext() {
        return host;
    }

    @Override
    public boolean shouldShowRationale(String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(host, perm);
    }

    @Override
    public FragmentManager getFragmentManager() {
        return host.getFragmentManager();
    }
}
