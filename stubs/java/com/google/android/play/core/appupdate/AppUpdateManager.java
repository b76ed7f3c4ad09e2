// Stand-in for Play Core in-app updates (com.google.android.play:app-update), which cannot be had here.
// No update is ever available: getAppUpdateInfo() answers UPDATE_NOT_AVAILABLE and no update flow starts.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {
    private final int versionCode;
    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    /**
     * Reports the installed versionCode, or 0 if it can't be read, as the available version; Play
     * gives the store's.
     */
    AppUpdateManager(Context context) {
        int code = 0;
        try {
            code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ignored) {
        }
        versionCode = code;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Task.forResult(new AppUpdateInfo(versionCode));
    }

    /**
     * Stored but never notified, as no install runs here.
     */
    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public Task<Void> completeUpdate() {
        return Task.forException(new IllegalStateException("No downloaded update to install."));
    }

    /** No update is available, so no flow is ever started. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
        return false;
    }
}
