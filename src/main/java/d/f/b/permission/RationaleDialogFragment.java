/*
 * Platform DialogFragment that shows a permission rationale. Its request data travels through the
 * shared PendingFlags cache under a fixed key instead of fragment arguments. onCreateDialog takes
 * the data from the cache and onSaveInstanceState puts it back, so a recreated fragment can build
 * the same dialog again. onAttach collects callbacks from the parent fragment and from the
 * context, and one RationaleClickListener is wired to both dialog buttons.
 */
package d.f.b.permission;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

import app.base.PendingFlags;
import app.ui.dialog.BaseDialog;
import app.ui.dialog.DialogManager;

/**
 * Dialog fragment to show rationales.
 */
public class RationaleDialogFragment extends DialogFragment {

    public PermissionRequestData params;
    public PermissionCallbacks callbacks;
    public RationaleCallback rationaleCallback;
    public boolean stateSaved = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PermissionRequestData mParams = (PermissionRequestData) PendingFlags.takeCached("RationaleDialogFragment", true);
        this.params = mParams;
        if (mParams == null) {
            // With nothing cached, the plain DialogFragment dialog is returned and params stays
            // null.
            return super.onCreateDialog(savedInstanceState);
        }

        // onCreateDialog runs after onAttach, so the listener captures whatever callbacks were
        // found there at this moment.
        RationaleClickListener positiveListener = new RationaleClickListener(this, mParams, callbacks, rationaleCallback);

        DialogManager.AdConfigBuilder helper = mParams.helper;
        helper.positiveListener = positiveListener;
        // One listener serves both buttons and tells them apart by the which argument.
        helper.negativeListener = positiveListener;

        Activity ctx = getActivity();
        // Reuses a BaseDialog already registered under the key that the config computes from the
        // activity, instead of building a second one.
        BaseDialog existing = BaseDialog.instances.get(helper.getKey(ctx));
        return existing == null ? new DialogManager(ctx, helper) : existing;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        stateSaved = true;
        PermissionRequestData mParams = params;
        // Caches the request again so that onCreateDialog finds it after recreation. params may be
        // null here if nothing was cached.
        PendingFlags.cache.put("RationaleDialogFragment", mParams);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        android.app.Fragment parent = getParentFragment();
        if (parent != null) {
            if (parent instanceof PermissionCallbacks) {
                callbacks = (PermissionCallbacks) getParentFragment();
            }
            if (parent instanceof RationaleCallback) {
                rationaleCallback = (RationaleCallback) getParentFragment();
            }
        }
        // The context checks run after the parent checks, so an activity that implements the
        // interface wins over a parent fragment that implements it too.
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
        // Only callbacks is cleared here, and rationaleCallback keeps its reference after detach.
        callbacks = null;
    }
}
