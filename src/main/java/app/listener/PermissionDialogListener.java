/*
 * Dialog button handler that opens the system settings screen matching a permission entry, falls
 * back to the app's settings when that screen can't be started, and then closes all open dialogs.
 */
package app.listener;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.prisario.mix.activity.SettingActivity;

import app.privacy.AndroidUtils;
import app.permission.PermissionAdapter;
import app.permission.PermissionInfo;
import app.util.AppUtils;
import app.base.Logger;
import app.ui.dialog.BaseDialog;

public class PermissionDialogListener implements DialogInterface.OnClickListener {
    public final SettingActivity activity;
    public final PermissionInfo permission;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingActivity activity = this.activity;
        PermissionAdapter permissionAdapter = activity.romNotificationHelper;
        // Checked first, so this branch wins over the exact comparison with 32 whenever hasFlag
        // accepts the value.
        if (AndroidUtils.hasFlag(permission.size, 2)) {
            Intent intent;
            // API 23 and up open the overlay permission page for this package; older versions open
            // app settings only when the adapter reports the permission unavailable, otherwise
            // nothing opens.
            if (Build.VERSION.SDK_INT >= 23) {
                intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                if (!AppUtils.startPermissionIntent(activity, intent)) {
                    permissionAdapter.openAppSettings(activity);
                }
            } else if (!permissionAdapter.isAvailable(activity)) {
                permissionAdapter.openAppSettings(activity);
            }
        } else if (permission.size == 32) {
            try {
                Intent intent;
                intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                // The platform extras are added from API 26 on, while the app_package and app_uid
                // extras are added on every version.
                if (Build.VERSION.SDK_INT >= 26) {
                    intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                    intent.putExtra("android.provider.extra.CHANNEL_ID", activity.getApplicationInfo().uid);
                }
                intent.putExtra("app_package", activity.getPackageName());
                intent.putExtra("app_uid", activity.getApplicationInfo().uid);
                if (!AppUtils.startPermissionIntent(activity, intent)) {
                    permissionAdapter.openAppSettings(activity);
                }
            } catch (Exception e) {
                // Any failure while building or starting the intent is logged and falls back to
                // app settings.
                Logger.logException("BasePermissionAdapter", e);
                permissionAdapter.openAppSettings(activity);
            }
        } else {
            permissionAdapter.openAppSettings(activity);
        }
        // Runs on every branch, after whichever screen was opened.
        BaseDialog.dismissAll();
    }

    public PermissionDialogListener(SettingActivity activity, PermissionInfo permission) {
        this.activity = activity;
        this.permission = permission;
    }
}
