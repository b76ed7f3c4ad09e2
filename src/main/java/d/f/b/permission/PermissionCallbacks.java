package d.f.b.permission;

import java.util.List;

/**
 * Permission callback when requesting permissions.
 */
public interface PermissionCallbacks extends androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Callback method when permissions was granted.
	 *
	 * @param requestCode request code of granted permissions
	 * @param perms       List of permissions that were granted
	 */
	void onPermissionsGranted(int requestCode, List<String> perms);

	/**
	 * Callback method when permission was denied.
	 *
	 * @param requestCode request code of denied permissions
	 * @param perms       List of permissions that were denied
	 */
	void onPermissionsDenied(int requestCode, List<String> perms);
}
