package d.f.b.permission;

/**
 * Callback interface that must be implemented by the Activity or Fragment
 * in order to receive the rationale dialog action (positive/negative).
 *
 */

public interface RationaleCallback {

	/**
	 * Callback for when a permission has been accepted from the Rationale.
	 *
	 * @param requestCode request code that activity created
	 */
	void onRationaleAccepted(int requestCode);

	/**
	 * Callback for when a permission has been denied from the Rationale.
	 *
	 * @param requestCode request code that activity created
	 */
	void onRationaleDenied(int requestCode);
}
