package app.permission;

import android.content.Context;
import android.content.Intent;

import app.base.StringUtils;
import app.util.AppUtils;

/**
 * Opens a vendor permission-editor intent for this package, picking an explicit activity from a
 * version system property. `openAppSettings` reuses the same intent instead of the base details
 * page.
 */
public class MiuiPermissionAdapter extends PermissionAdapter {
    @Override
    public boolean isAvailable(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());

        int miuiVersion = -1;
        String miuiName = AppUtils.getSystemProperty("ro.miui.ui.version.name");
        if (miuiName != null && miuiName.length() > 1) {
            // The first character is dropped before parsing. An unparsable remainder, or a value
            // of length 0 or 1, leaves -1.
            miuiVersion = StringUtils.parseIntOrDefault(miuiName.substring(1), -1);
        }
        if (miuiVersion == 6 || miuiVersion == 7) {
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        } else if (miuiVersion == 8 || miuiVersion == 9) {
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        }
        return AppUtils.startPermissionIntent(context, intent);
    }

    @Override
    public boolean openAppSettings(Context context) {
        return isAvailable(context);
    }
}
