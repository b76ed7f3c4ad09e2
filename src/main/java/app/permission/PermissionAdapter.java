/*
 * Base for permission helpers. Each helper exposes three pieces: `isAvailable` to open a
 * permission screen, `openAppSettings` for the system app-details page, and `createPermissionInfo`
 * to build a description from notification state. `describePermissions` turns a bit set of flags
 * 2, 4, 8, 16 and 32 into space-separated localized text. `PermissionInfo.createDefault` also
 * calls it.
 */
package app.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.privacy.AndroidUtils;
import app.util.AppUtils;
import androidx.core.app.NotificationManagerCompat;
import music.mixer.audio.effect.dj.mixer.R;

public abstract class PermissionAdapter {

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean isAvailable(Context context) {
        return false;
    }

    /**
     * 创建权限描述信息
     *
     * @param context Context
     * @return PermissionInfo
     */
    public PermissionInfo createPermissionInfo(Context context) {
        // When notifications are disabled the info has type 1. Otherwise it has the default type 0. Both use
        // only flag 32.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            // Only the notification bit is passed, so the text is the notification description
            // alone.
            String description = describePermissions(context, 32);
            return new PermissionInfo(1, description, 32, 32);
        } else {
            return PermissionInfo.createDefault(32);
        }
    }

    /**
     * 跳转系统应用管理页面
     */
    public boolean openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI with this app's package name targets its own details page.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return AppUtils.startPermissionIntent(context, intent);
    }

    /**
     * Appends one localized string per set flag, in ascending bit order. For example, flags 34
     * (2|32) gives the float-window text, a space, then the notification text. Zero, or bits
     * outside these five, yield an empty string.
     */
    public static String describePermissions(Context context, int flags) {
        StringBuilder sb = new StringBuilder();
        if (AndroidUtils.hasFlag(flags, 2)) {
            sb.append(context.getString(R.string.permission_des_float_window));
        }
        if (AndroidUtils.hasFlag(flags, 4)) {
            // A separator is added only when earlier text exists, so there is never a leading
            // space.
            if (sb.length() > 0) sb.append(" ");
            sb.append(context.getString(R.string.permission_des_lock_screen));
        }
        if (AndroidUtils.hasFlag(flags, 8)) {
            if (sb.length() > 0) sb.append(" ");
            sb.append(context.getString(R.string.permission_des_background_activity));
        }
        if (AndroidUtils.hasFlag(flags, 16)) {
            if (sb.length() > 0) sb.append(" ");
            sb.append(context.getString(R.string.permission_des_shortcut));
        }
        if (AndroidUtils.hasFlag(flags, 32)) {
            if (sb.length() > 0) sb.append(" ");
            sb.append(context.getString(R.string.permission_des_notification));
        }
        return sb.toString();
    }

}
