/*
 * androidx version of the rationale fragment, which cannot be cancelled. When the dialog is
 * created, it takes its PermissionRequestData from the PendingFlags cache under its own key, and
 * it puts the data back when state is saved, so a recreated instance can show the same dialog
 * again. Callbacks come from the parent fragment first and then from the host context, and one
 * RationaleClickListener handles both buttons.
 */
package d.f.b.permission;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.base.PendingFlags;
import app.ui.dialog.BaseDialog;
import app.ui.dialog.DialogManager;

public class RationaleDialogFragmentCompat extends AppCompatDialogFragment {

    public PermissionRequestData params;
    public PermissionCallbacks callbacks;
    public RationaleCallback rationaleCallback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set on every creation so that a back press or an outside touch cannot dismiss the
        // rationale, and the user must pick a button.
        setCancelable(false);

        PermissionRequestData mParams = (PermissionRequestData) PendingFlags.takeCached("RationaleDialogFragmentCompat", true);

        this.params = mParams;
        if (mParams == null) {
            // When no request is cached, the default AppCompat dialog is returned and params is
            // left null.
            return super.onCreateDialog(savedInstanceState);
        }

        // Captures the callbacks found in onAttach at this moment. Clearing the fields later in
        // onDetach does not change this listener.
        RationaleClickListener positiveListener = new RationaleClickListener(this, mParams, callbacks, rationaleCallback);

        DialogManager.AdConfigBuilder helper = mParams.helper;
        helper.positiveListener = positiveListener;
        helper.negativeListener = positiveListener;

        FragmentActivity ctx = getActivity();
        BaseDialog existing = BaseDialog.instances.get(helper.getKey(ctx));
        // A BaseDialog already registered under the config's key is returned instead of building
        // another one.
        return existing == null ? new DialogManager(ctx, helper) : existing;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        PermissionRequestData mParams = params;
        // This key is separate from the platform fragment's key, so both kinds can hold pending
        // data at the same time.
        PendingFlags.cache.put("RationaleDialogFragmentCompat", mParams);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent != null) {
            if (parent instanceof PermissionCallbacks) {
                callbacks = (PermissionCallbacks) getParentFragment();
            }
            if (parent instanceof RationaleCallback) {
                rationaleCallback = (RationaleCallback) getParentFragment();
            }
        }
        // Checked last, so a host activity that implements PermissionCallbacks wins over a parent
        // fragment that does too.
        if (context instanceof PermissionCallbacks) {
            callbacks = (PermissionCallbacks) context;
        }

        if (context instanceof RationaleCallback) {
            rationaleCallback = (RationaleCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both references are dropped, so the fragment no longer points at its host after
        // detaching.
        callbacks = null;
        rationaleCallback = null;
    }
}
