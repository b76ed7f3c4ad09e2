/*
 * Mutable holder for the dialog configuration, a request code and the permissions array. The array
 * is kept by reference and is not copied.
 */
package d.f.b.permission;

import app.ui.dialog.DialogManager;

/**
 * Simple holder for permission request data.
 */
public class PermissionRequestData {
    public PermissionRequestData(DialogManager.AdConfigBuilder helper, int requestCode, String[] permissions) {
        this.helper = helper;
        this.requestCode = requestCode;
        this.permissions = permissions;
    }
    public DialogManager.AdConfigBuilder helper;
    public int requestCode;
    public String[] permissions;
}
