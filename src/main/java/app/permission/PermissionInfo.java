/*
 * Immutable description record: a type, its text, and a flag value kept in `size`.
 */
package app.permission;

import android.app.Application;

import app.base.AppContext;

public class PermissionInfo {
    public final int type;
    public final String description;
    public final int size;

    public static PermissionInfo createDefault(int permissionFlags) {
        // Uses the application context from `AppContext`, so no caller context is needed.
        Application application = AppContext.getInstance().application;
        String description = PermissionAdapter.describePermissions(application, permissionFlags);
        // Type 0, with the same flags used for both the text and `size`.
        return new PermissionInfo(0, description, permissionFlags, permissionFlags);
    }

    public PermissionInfo(int type, String description, int permission, int size) {
        this.type = type;
        this.description = description;
        this.size = size;
    }
}
