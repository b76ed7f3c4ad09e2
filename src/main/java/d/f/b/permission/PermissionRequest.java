/*
 * Value object for one permission request. The permissions array is copied when the request is
 * built and again by getPermissions. Equality and hashing use only the permissions and the request
 * code, and ignore the helper and params.
 */
package d.f.b.permission;

import app.ui.dialog.DialogManager;
import app.permission.helper.PermissionHelper;

import java.util.Arrays;

/**
 * POJO to hold permission request information.
 *
 */
 public final class PermissionRequest {

	public final PermissionHelper helper;
	public final String[] permissions;
    public final int requestCode;
    public final DialogManager.AdConfigBuilder params;

	public PermissionRequest(PermissionHelper helper, String[] mPerms, int requestCode, DialogManager.AdConfigBuilder params) {
		this.helper = helper;
		this.permissions = mPerms.clone();
		this.requestCode = requestCode;
        this.params = params;
	}

    public String[] getPermissions() {
		return permissions.clone();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		PermissionRequest that = (PermissionRequest) obj;

        // Order matters: Arrays.equals treats {CAMERA, STORAGE} and {STORAGE, CAMERA} as different
        // requests.
        return Arrays.equals(permissions, that.permissions)
            && requestCode == that.requestCode;
    }

	@Override
	public int hashCode() {
		int result = Arrays.hashCode(permissions);
		// Standard combination with a multiplier of 31. It stays consistent with equals because it
		// uses the same two fields.
		result = 31 * result + requestCode;
		return result;
	}

	@Override
	public String toString() {
		// params must be non-null here, because its toString is called directly.
		return "PermissionRequest{"
			+ "mHelper=" + helper
			+ ", mPerms=" + Arrays.toString(permissions)
			+ ", mRequestCode=" + requestCode
			+ ", mParams='" + params.toString()
			+ '}';
	}
}
