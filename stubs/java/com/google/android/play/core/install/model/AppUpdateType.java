// Stand-in for Play Core in-app updates (com.google.android.play:app-update), which cannot be had here.
// No update is ever available: getAppUpdateInfo() answers UPDATE_NOT_AVAILABLE and no update flow starts.
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    public static final int FLEXIBLE = 0;
    public static final int IMMEDIATE = 1;

    private AppUpdateType() {
    }
}
