/*
 * Helper for devices below API 23, where the factory picks it. Requests and rationale dialogs
 * throw IllegalStateException, rationale checks return false, and only the context lookup does
 * real work.
 */
package app.permission.helper;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import app.ui.dialog.DialogManager;

public class LegacyPermissionHelper<T> extends PermissionHelper<T> {

    public LegacyPermissionHelper(T host) {
        super(host);
    }

    @Override
    public void requestPermissions(int requestCode, String... perms) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    @Override
    public Context getContext() {
        // Three host kinds are accepted and any other type throws. The AndroidX and framework
        // fragment branches can return null while the fragment is detached.
        if (host instanceof Activity) {
            return (Activity) host;
        } else if (host instanceof Fragment) {
            return ((Fragment) host).getContext();
        } else if (host instanceof android.app.Fragment) {
            return ((android.app.Fragment) host).getActivity();
        } else {
            throw new IllegalStateException("Unknown host: " + host);
        }
    }

    @Override
    public boolean shouldShowRationale(String perm) {
        return false;
    }

    @Override
    public void requestWithRationale(int requestCode, DialogManager.AdConfigBuilder rationale, String... perms) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }
}
