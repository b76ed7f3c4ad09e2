/*
 * Shows or hides the selection box on the settings screen's check-update item, depending on
 * whether the fetched update info describes a usable update.
 */
package app.update2;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.prisario.mix.activity.SettingActivity;

import app.base.ToastUtils;

public class SettingCheckCallback implements UpdateManager.UpdateInfoCallback {
    public final UpdateReminder updateReminder;

    public SettingCheckCallback(UpdateReminder updateReminder) {
        this.updateReminder = updateReminder;
    }

    @Override
    public void onUpdateInfo(AppUpdateInfo info) {
        boolean select = false;
        // An update counts when info is present, flexible updates are allowed or immediate ones
        // are not, it is not installed, and availability is not "not available"; a null result
        // from a failed check hides the box.
        if (info != null && !(!info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
                && info.installStatus() != InstallStatus.INSTALLED && info.updateAvailability() != UpdateAvailability.UPDATE_NOT_AVAILABLE) {
            select = true;
        }
        // settingTarget is cleared when the progress activity is destroyed, so a late result does
        // nothing.
        if (updateReminder.settingTarget != null) {
            ToastUtils.setGone(((SettingActivity) updateReminder.settingTarget).checkUpdateItem.getSelectBox(), !select);
        }
    }
}
