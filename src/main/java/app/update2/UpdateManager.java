/*
 * Wraps the Play Core AppUpdateManager. getAppUpdateManager creates it lazily from the app context
 * and registers this object for install-state updates. checkUpdate fetches update info
 * asynchronously and hands the result, or null on failure, to an UpdateInfoCallback, so callers
 * handle both outcomes in one method. onStateUpdate reacts to install progress: a finished
 * download is completed at once, and the pending, downloading, unknown and failed states each show
 * a toast. Other classes reach the manager through the getter, which ensures the listener is
 * registered.
 */
package app.update2;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;

import app.privacy.AndroidUtils;
import app.base.AppContext;
import app.base.Logger;
import app.base.ToastUtils;

import music.mixer.audio.effect.dj.mixer.R;

public class UpdateManager implements InstallStateUpdatedListener {
    /**
     * Created on first use by getAppUpdateManager and read directly in onStateUpdate.
     */
    public AppUpdateManager appUpdateManager;

    public AppUpdateManager getAppUpdateManager() {
        // The listener is registered only here, at creation, so install-state updates arrive only
        // after the first getter call.
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(AppContext.getInstance().context);
            appUpdateManager.registerListener(this);
        }
        return appUpdateManager;
    }

    public interface UpdateInfoCallback {
        void onUpdateInfo(AppUpdateInfo appUpdateInfo);
    }

    @Override
    public void onStateUpdate(InstallState installState) {
        if (Logger.enabled) {
            Log.i("UpdateManager", "onStateUpdate installStatus: " + installState.installStatus() + " bytesDownloaded: " +
                    installState.bytesDownloaded() + " totalBytesToDownload: " + installState.totalBytesToDownload() + " installErrorCode: " + installState.installErrorCode());
        }
        // A finished download is installed immediately, without the prompt UpdateReminder shows
        // for updates it finds already downloaded.
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            if (Logger.enabled) {
                Log.i("UpdateManager", "completeUpdate");
            }
            // The field is non-null here because this listener is registered only after the field
            // has been assigned.
            appUpdateManager.completeUpdate();
        } else if (installState.installStatus() == InstallStatus.PENDING) {
            // Toasts need the app context; if it is missing, the state change is ignored.
            Context context = AppContext.getInstance().context;
            if (context == null) return;
            ToastUtils.showMessage(context, 0, context.getResources().getString(R.string.app_update_pending));
        } else if (installState.installStatus() == InstallStatus.DOWNLOADING) {
            Context context = AppContext.getInstance().context;
            if (context == null) return;
            ToastUtils.showMessage(context, 0, context.getResources().getString(R.string.app_update_downloading));
        } else if (installState.installStatus() == InstallStatus.UNKNOWN) {
            Context context = AppContext.getInstance().context;
            if (context == null) return;
            ToastUtils.showMessage(context, 0, context.getResources().getString(R.string.app_update_download_failed));
        } else if (installState.installStatus() == InstallStatus.FAILED) {
            Context context = AppContext.getInstance().context;
            if (context == null) return;
            ToastUtils.showMessage(context, 0, context.getResources().getString(R.string.update_install_failed));
        }
    }

    public void checkUpdate(UpdateInfoCallback callback) {
        // The query runs asynchronously; either the success or the failure listener then calls the
        // callback.
        Task<AppUpdateInfo> appUpdateInfoTask = getAppUpdateManager().getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo info) {
                if (Logger.enabled) {
                    Log.i(
                            "UpdateManager", info != null ?
                                    "checkUpdate onSuccess" +
                                            " flexibleAllowed: " + info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) +
                                            " immediateAllowed: " + info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) +
                                            " versionCode: " + info.availableVersionCode() +
                                            " downloadSize: " + info.totalBytesToDownload() +
                                            " installStatus: " + info.installStatus() +
                                            " updateAvailability: " + info.updateAvailability() :
                                    "checkUpdate onSuccess: null");
                }
                callback.onUpdateInfo(info);
            }
        });
        appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (Logger.enabled) {
                    Log.i("UpdateManager", "checkUpdate onFailure:" + AndroidUtils.getStackTraceString(e));
                }
                // Failure is reported as null, so a callback needs no separate error path.
                callback.onUpdateInfo(null);
            }
        });
    }
}
