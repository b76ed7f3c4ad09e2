// Stand-in for Play Core in-app updates (com.google.android.play:app-update), which cannot be had here.
// No update is ever available: getAppUpdateInfo() answers UPDATE_NOT_AVAILABLE and no update flow starts.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {
    private final int availableVersionCode;

    AppUpdateInfo(int availableVersionCode) {
        this.availableVersionCode = availableVersionCode;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }

    /**
     * This is a fixed answer, while Play reports whether the store holds a newer build.
     */
    public int updateAvailability() {
        return UpdateAvailability.UPDATE_NOT_AVAILABLE;
    }

    public int installStatus() {
        return InstallStatus.UNKNOWN;
    }

    public long totalBytesToDownload() {
        return 0L;
    }

    /**
     * Always false here; Play allows a type only when an update of that kind can start.
     */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return false;
    }
}
