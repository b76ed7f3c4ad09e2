/*
 * Handles both buttons of a permission rationale dialog. Each constructor takes the dialog's
 * parent fragment as the host, or the dialog's activity when there is no parent. A positive click
 * notifies the rationale callback and then requests the permissions through a helper chosen by
 * host type and SDK level. Any other button reports a rationale denial and passes the full
 * permission list to onPermissionsDenied.
 */
package d.f.b.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;

import androidx.fragment.app.Fragment;

import app.ui.dialog.BaseDialog;
import app.permission.helper.FragmentPermissionHelper;
import app.permission.helper.LegacyPermissionHelper;
import app.permission.helper.PermissionHelper;
import app.permission.helper.SupportFragmentPermissionHelper;

import java.util.Arrays;

/**
 * Click listener for the Rationale Dialog.  This will send permission requests
 * if the positive button is clicked, or send callbacks if they are implemented.
 *
 */

public class RationaleClickListener implements DialogInterface.OnClickListener {

    public PermissionRequestData request;
    public Object host;
    public PermissionCallbacks permissionCallbacks;
    public RationaleCallback rationaleCallback;

    public RationaleClickListener(RationaleDialogFragment dialog, PermissionRequestData request,
                                  PermissionCallbacks permissionCallbacks,
                                  RationaleCallback rationaleCallback) {
        // A nested dialog uses its parent fragment as the host. Otherwise the activity is the
        // host, which is null if the dialog is not attached.
        this.host = dialog.getParentFragment() != null? dialog.getParentFragment(): dialog.getActivity();
        this.request = request;
        this.permissionCallbacks = permissionCallbacks;
        this.rationaleCallback = rationaleCallback;
    }

    public RationaleClickListener(RationaleDialogFragmentCompat dialog, PermissionRequestData request,
                                  PermissionCallbacks permissionCallbacks,
                                  RationaleCallback rationaleCallback) {
        // Same host choice for the androidx dialog, whose parent is an androidx Fragment.
        this.host = dialog.getParentFragment() != null? dialog.getParentFragment(): dialog.getActivity();
        this.request = request;
        this.permissionCallbacks = permissionCallbacks;
        this.rationaleCallback = rationaleCallback;
    }

    @Override
	public void onClick(DialogInterface dialog, int which) {
        // Runs before either branch, so it happens for positive and negative clicks alike.
        BaseDialog.dismissAll();
		// User clicked ok, attempt to request the permission
		PermissionRequestData data = request;
		int requestCode = data.requestCode;
        // Only BUTTON_POSITIVE requests permissions. Negative, neutral and any other value take
        // the denial path.
        if (which == DialogInterface.BUTTON_POSITIVE) {

			String[] perms = data.permissions;

			if (rationaleCallback != null) {
				// Notified before the helper is created and the request is sent.
				rationaleCallback.onRationaleAccepted(requestCode);
			}

            PermissionHelper helper;
            Object host = this.host;
            if (host instanceof Fragment) {
                Fragment fragment = (Fragment) host;
                // Runtime permissions do not exist below API 23 (M), so the legacy helper is used
                // there. From M on, the androidx fragment helper is used.
                helper = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
					? new LegacyPermissionHelper<>(fragment)
					: new SupportFragmentPermissionHelper(fragment);

            } else if (host instanceof android.app.Fragment) {
                android.app.Fragment fragment = (android.app.Fragment) host;
                // Same SDK split for platform fragments, using the platform fragment helper on M
                // and above.
                helper = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
					? new LegacyPermissionHelper<>(fragment)
					: new FragmentPermissionHelper(fragment);
            } else if (host instanceof Activity) {
                // An activity gets its helper from PermissionHelper.create and makes the request
                // at once, then returns so the shared request call below does not send it twice.
                helper = PermissionHelper.create((Activity) host);
                helper.requestPermissions(requestCode, perms);
                return;
            } else {
                // Reached only when the dialog had neither a parent fragment nor an activity, so
                // the host is null.
                throw new RuntimeException("Host must be an Activity or Fragment!");
            }
            helper.requestPermissions(requestCode, perms);
        } else {
            if (rationaleCallback != null) {
                rationaleCallback.onRationaleDenied(requestCode);
            }
            if (permissionCallbacks != null) {
                // The code and the list come from the stored request. Arrays.asList wraps the
                // array without copying it, so the list has a fixed size.
                PermissionRequestData r = request;
                permissionCallbacks.onPermissionsDenied(r.requestCode, Arrays.asList(r.permissions));
            }
		}
	}

}
