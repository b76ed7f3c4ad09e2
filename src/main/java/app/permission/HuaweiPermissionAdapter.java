/*
 * Tries to open a vendor system-manager permission screen, choosing the first target from a parsed
 * version system property. Up to three components are tried in order, and the result is true as
 * soon as one `AppUtils.startPermissionComponent` call reports success. If all three calls fail,
 * the last result, false, is returned.
 */
package app.permission;

import android.content.ComponentName;
import android.content.Context;

import app.base.Logger;
import app.util.AppUtils;

public class HuaweiPermissionAdapter extends PermissionAdapter {

    @Override
    public boolean isAvailable(Context context) {
        double emuiVersion;
        try {
            String version = AppUtils.getSystemProperty("ro.build.version.emui");
            // Text up to the first underscore is dropped. For example, "X_3.1.1" becomes "3.1.1",
            // then "3.1", which parses to 3.1. With no underscore, indexOf gives -1, so the whole
            // string is kept.
            version = version.substring(version.indexOf("_") + 1);

            // keep only the major version and the first digit after the dot
            int index = version.indexOf(".");
            if (index != version.lastIndexOf(".")) {
                version = version.substring(0, index + 2);
            }
            emuiVersion = Double.parseDouble(version);
        } catch (Exception e) {
            Logger.logException("HuaweiAdapter", e);
            // Any read or parse failure defaults to 4, which selects the second component below.
            emuiVersion = 4;
        }

        ComponentName componentName;
        // Only versions from 3.1 up to, but not including, 3.2 get the first activity.
        if (emuiVersion >= 3.1 && emuiVersion < 3.2) {
            componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
        } else {
            componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
        }
        if (AppUtils.startPermissionComponent(context, componentName)) return true;

        componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
        if (AppUtils.startPermissionComponent(context, componentName)) return true;

        componentName = new ComponentName("com.Android.settings", "com.android.settings.permission.TabItem");
        return AppUtils.startPermissionComponent(context, componentName);
    }

}
