/*
 * Base of the permission helpers. It holds the host object and declares the four operations that
 * each host-specific subclass implements. The static factory picks the subclass for an activity
 * from the API level and then from the activity's type.
 */
package app.permission.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.dialog.DialogManager;

public abstract class PermissionHelper<T> {
    public T host;

    public PermissionHelper(T host) {
        this.host = host;
    }

    public static PermissionHelper<? extends Activity> create(Activity activity) {
        // The API check comes first, so an AppCompatActivity on API 22 still gets the legacy
        // helper.
        if (Build.VERSION.SDK_INT < 23) {
            return new LegacyPermissionHelper<>(activity);
        } else if (activity instanceof AppCompatActivity) {
            return new AppCompatActivityPermissionHelper((AppCompatActivity) activity);
        } else {
            return new ActivityPermissionHelper(activity);
        }
    }

    public abstract void requestPermissions(int requestCode, String... perms);

    public abstract Context getContext();

    public abstract boolean shouldShowRationale(String perm);

    public abstract void requestWithRationale(int requestCode, DialogManager.AdConfigBuilder rationale, String... perms);
}
