// Stand-in for Play Core in-app updates (com.google.android.play:app-update), which cannot be had here.
// No update is ever available: getAppUpdateInfo() answers UPDATE_NOT_AVAILABLE and no update flow starts.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
