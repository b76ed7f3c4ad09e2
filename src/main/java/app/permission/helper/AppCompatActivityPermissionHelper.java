/*
 * Adapts an AppCompatActivity to PermissionHelper. Permission requests and rationale checks are
 * sent through ActivityCompat on the host.
 */
package app.permission.helper;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

public class AppCompatActivityPermissionHelper extends SupportRationaleHelper<AppCompatActivity> {

    public AppCompatActivityPermissionHelper(AppCompatActivity host) {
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
        // The support manager is returned because SupportRationaleHelper shows its AndroidX dialog
        // fragment there, not in the framework manager.
        return host.getSupportFragmentManager();
    }
}
