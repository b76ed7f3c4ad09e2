/*
 * Decides when to remind the user to update and drives the in-app update flows.
 * checkUpdateOnCreate runs when the main activity is freshly created (not restored). It applies
 * persisted counters: launches skipped, and reminders shown per version and per 60-day period
 * since the last install. If these allow it, it queries UpdateManager and either shows an install
 * prompt for an already downloaded update or starts the Play update flow. UpdateTimeout serves a
 * manual check started from a progress screen, racing the query against a 5-second timeout.
 * onActivityDestroyed clears activity references, and the shared checkToken ties each result to
 * the check that started it.
 */
package app.update2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.TextView;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import app.privacy.AndroidUtils;
import app.base.AppContext;
import app.base.ColorUtil;
import app.base.DateUtils;
import app.base.Logger;
import app.base.MainHandler;
import app.base.ToastUtils;
import app.ui.dialog.BaseDialog;
import app.ui.dialog.CustomViewDialog;
import app.prefs.hook.SharedPreferenceHelper;

import java.util.HashMap;

import music.mixer.audio.effect.dj.mixer.R;

public class UpdateReminder implements AppContext.ActivityStateListener {
    @SuppressLint("StaticFieldLeak")
    public static UpdateReminder instance;
    /**
     * Activity references are held only while their activities are alive; onActivityDestroyed
     * clears each one.
     */
    public Activity mainActivity;
    public Activity progressActivity;
    public Activity otherActivity;
    /**
     * The settings screen awaiting a manual check result; SettingCheckCallback casts it to
     * SettingActivity, and it is cleared together with the progress activity.
     */
    public UpdateHost settingTarget;
    /**
     * Every read guards against resolvePreferences returning null by falling back to a default
     * value.
     */
    public final SharedPreferenceHelper prefs = new SharedPreferenceHelper("prisario_app_update");
    /**
     * Keys hold the version and 60-day period last seen, the reminders shown within them, the
     * launch counter, and the hide flag.
     */
    private final static String KEY_LAST_VERSION = "KEY_LAST_VERSION";
    private final static String KEY_LAST_TWO_MONTH_MULTIPLE = "KEY_LAST_TWO_MONTH_MULTIPLE";
    private final static String KEY_DIALOG_COUNT = "KEY_DIALOG_COUNT";
    private final static String KEY_OPEN_COUNT = "KEY_OPEN_COUNT";
    private final static String KEY_HIDE_UPDATE_REMINDER = "KEY_HIDE_UPDATE_REMINDER";
    private static final int MAX_DIALOG_COUNT = 2;
    /**
     * 60 days in milliseconds: 60,000 × 60 × 24 × 30 × 2 = 5,184,000,000.
     */
    private static final long TWO_MONTH = 60000L * 60 * 24 * 30 * 2;
    public final UpdateManager updateManager = new UpdateManager();
    public boolean resumed = false;
    public boolean dialogShown = false;
    public boolean settingCheckCalled;
    /**
     * Start time of the active UpdateTimeout, or 0 once that check has timed out or its progress
     * dialog was dismissed; results whose startTime no longer matches are ignored.
     */
    public long checkToken;

    /**
     * Lazily creates the single shared reminder; the second null check inside the lock keeps two
     * threads from each creating one.
     */
    public static UpdateReminder getInstance() {
        if (instance == null) {
            synchronized (UpdateReminder.class) {
                if (instance == null) {
                    instance = new UpdateReminder();
                }
            }
        }
        return instance;
    }

    @Override
    public void onActivityDestroyed(AppContext.ActivityEvent event) {
        // Only events with state 6 are handled. The matching reference is dropped so callbacks
        // stop using that activity; for the progress activity, its dialogs are dismissed first and
        // settingTarget is cleared too.
        if (event.state == 6) {
            if (event.context == mainActivity) {
                mainActivity = null;
            } else if (event.context == progressActivity) {
                BaseDialog.dismissAllInActivity(progressActivity);
                progressActivity = null;
                settingTarget = null;
            } else if (event.context == otherActivity) {
                otherActivity = null;
            }
        }
    }

    /**
     * Restored instances (non-null bundle) and users who hid reminders are skipped before any
     * counter is read or written.
     */
    public void checkUpdateOnCreate(Activity mainActivity, Bundle savedInstanceState) {
        resumed = true;
        if (savedInstanceState != null) return;
        if (isUpdateReminderHidden()) return;
        SharedPreferences sharedPreferences = prefs.resolvePreferences();
        // The open count defaults to 1 and is 0 only just after a reminder. That launch merely
        // stores 1 and returns, so exactly one launch is skipped after each reminder.
        int activityOpenCount = sharedPreferences == null ? 1 : sharedPreferences.getInt(KEY_OPEN_COUNT, 1);
        if (Logger.enabled) {
            Log.i("UpdateManager", "checkUpdateInMainActivity activityOpenCount:" + activityOpenCount);
        }
        if (activityOpenCount < 1) {
            prefs.putInt(KEY_OPEN_COUNT, activityOpenCount + 1);
            return;
        }
        VersionInfo versionInfo = new VersionInfo();
        try {
            // If this throws, versionInfo keeps 0 and null, which makes showReminder false below.
            PackageInfo packageInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(),
                    16384);
            versionInfo.versionName = packageInfo.versionName;
            versionInfo.lastUpdateTime = packageInfo.lastUpdateTime;
        } catch (Exception e) {
            Logger.logException("VersionInfo", e);
        }
        long updateTime = System.currentTimeMillis();
        if (Logger.enabled) {
            Log.i("UpdateManager", "checkUpdateInMainActivity activityOpenCount:" + versionInfo);
            Log.i("UpdateManager", "checkUpdateInMainActivity nowTime:" + DateUtils.formatDate(updateTime, null));
        }
        boolean checkUpdateTime = versionInfo.lastUpdateTime > 0 && versionInfo.versionName != null;
        // Reminders start once the install is older than 60 days; for example, 61 days gives true
        // and 59 days gives false.
        boolean showReminder = checkUpdateTime && (updateTime - versionInfo.lastUpdateTime) > TWO_MONTH;
        if (showReminder) {
            SharedPreferences preferences = prefs.resolvePreferences();
            String lastVersion = preferences == null ? "" : preferences.getString(KEY_LAST_VERSION, "");
            // Counts the whole 60-day periods since the install; for example, 130 days gives 2.
            int twoMonthMultiple = (int) ((updateTime - versionInfo.lastUpdateTime) / TWO_MONTH);
            // A new version name restarts counting: the stored version and period are replaced and
            // the dialog count is removed.
            if (!versionInfo.versionName.equals(lastVersion)) {
                HashMap<String, Object> vars = new HashMap<>();
                vars.put(KEY_LAST_VERSION, versionInfo.versionName);
                vars.put(KEY_LAST_TWO_MONTH_MULTIPLE, twoMonthMultiple);
                prefs.applyEditsAndRemove(vars, KEY_DIALOG_COUNT);
            }
            SharedPreferences sp = prefs.resolvePreferences();
            // Right after a version change this equals twoMonthMultiple, so the reset below does
            // not repeat.
            int lastTwoMonthMultiple = sp == null ? twoMonthMultiple : sp.getInt(KEY_LAST_TWO_MONTH_MULTIPLE, twoMonthMultiple);
            if (Logger.enabled) {
                Log.i("UpdateManager", "checkUpdateInMainActivity twoMonthMultiple:" + twoMonthMultiple + " lastTwoMonthMultiple:" + lastTwoMonthMultiple);
            }
            // Entering a new period for the same version also clears the dialog count; for
            // example, moving from period 1 to period 2 allows new reminders.
            if (lastTwoMonthMultiple != twoMonthMultiple) {
                HashMap<String, Object> vars = new HashMap<>();
                vars.put(KEY_LAST_TWO_MONTH_MULTIPLE, twoMonthMultiple);
                prefs.applyEditsAndRemove(vars, KEY_DIALOG_COUNT);
            }
            SharedPreferences preferences1 = prefs.resolvePreferences();
            int dialogCount = preferences1 == null ? 0 : preferences1.getInt(KEY_DIALOG_COUNT, 0);
            if (Logger.enabled) {
                Log.i("UpdateManager", "checkUpdateInMainActivity dialogOpenCount:" + dialogCount);
            }
            // At most MAX_DIALOG_COUNT reminders are shown per version and period; a stored count
            // of 2 skips the query entirely.
            if (dialogCount < MAX_DIALOG_COUNT) {
                // Registering lets onActivityDestroyed clear mainActivity, which the asynchronous
                // callback checks before touching it.
                AppContext.getInstance().listeners.add(this);
                this.mainActivity = mainActivity;
                updateManager.checkUpdate(new UpdateManager.UpdateInfoCallback() {
                    @Override
                    public void onUpdateInfo(AppUpdateInfo info) {
                        if (UpdateReminder.this.mainActivity == null) return;
                        // Nothing is shown when the query failed (null), the update is already
                        // installed or downloading, or no update is available.
                        if (info == null || info.installStatus() == InstallStatus.INSTALLED || info.installStatus() == InstallStatus.DOWNLOADING
                                || info.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE)
                            return;
                        // Flexible is preferred over immediate; if neither is allowed, the
                        // callback returns without showing anything.
                        int appUpdateType = -1;
                        if (info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                            appUpdateType = AppUpdateType.FLEXIBLE;
                        } else if (info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            appUpdateType = AppUpdateType.IMMEDIATE;
                        }
                        if (appUpdateType == -1) return;
                        // The query is asynchronous, so the hide flag is read again at result
                        // time.
                        if (isUpdateReminderHidden()) return;
                        if (Logger.enabled) {
                            Log.i("UpdateManager", "onUpdateResult appUpdateType:" + appUpdateType);
                        }
                        boolean result;
                        // An update that is already downloaded only needs installing, so a custom
                        // prompt offers to complete it; otherwise the Play flow is started on the
                        // main activity.
                        if (info.installStatus() == InstallStatus.DOWNLOADED) {
                            Activity mainActivity = UpdateReminder.this.mainActivity;
                            CustomViewDialog.CustomViewParams builder = new CustomViewDialog.CustomViewParams();
                            builder.width = -10;
                            builder.height = -2;
                            builder.background = new ColorDrawable(Color.WHITE);
                            builder.cancelable = true;
                            builder.titleSize = AndroidUtils.spToPx(mainActivity, 20.0F);
                            builder.messageSize = AndroidUtils.spToPx(mainActivity, 16.0F);
                            builder.buttonTextSize = AndroidUtils.spToPx(mainActivity, 18.0F);
                            builder.canceledOnTouchOutside = true;
                            builder.dimAmount = 0.3F;
                            builder.titleColor = 0xFF3B3B3B;
                            builder.customView = mainActivity.getLayoutInflater().inflate(R.layout.update_dialog_install_tip, null);
                            // No padding or side margin, so the inflated layout fills the dialog
                            // edge to edge.
                            builder.paddingLeft = builder.paddingTop = builder.paddingRight = builder.paddingBottom = 0;
                            builder.horizontalMargin = 0;
                            TextView tvInstallTitle = builder.customView.findViewById(R.id.update_install_title);
                            TextView tvInstallMessage = builder.customView.findViewById(R.id.update_install_message);
                            TextView tvInstallConfirm = builder.customView.findViewById(R.id.update_install_confirm);
                            TextView tvInstallCancel = builder.customView.findViewById(R.id.update_install_cancel);
                            // Colors follow the system night setting, which is checked only on SDK
                            // 29 and above; older versions get the light style.
                            boolean isNightMode = AndroidUtils.isSdkAtLeast(29) && (mainActivity.getResources().getConfiguration().uiMode & 0x20) == 0x20;
                            float radius = AndroidUtils.dpToPx(mainActivity, 2f);
                            if (isNightMode) {
                                builder.background = AndroidUtils.createRoundRectDrawable(radius, 0xFF202124);
                                tvInstallTitle.setTextColor(0xFFFFFFFF);
                                tvInstallMessage.setTextColor(0xB3FFFFFF);
                                tvInstallCancel.setBackground(AndroidUtils.createOvalRippleBackground(Color.TRANSPARENT, 0x26FFFFFF));
                            } else {
                                builder.background = AndroidUtils.createRoundRectDrawable(radius, 0xFFFFFFFF);
                                tvInstallTitle.setTextColor(0xDE000000);
                                tvInstallMessage.setTextColor(0x8A000000);
                                tvInstallCancel.setBackground(AndroidUtils.createOvalRippleBackground(Color.TRANSPARENT, 0x26000000));
                            }
                            tvInstallConfirm.setTextColor(0xFFFFFFFF);
                            tvInstallConfirm.setBackground(AndroidUtils.createOvalRippleBackground(0xFF02865F, 0x26FFFFFF));
                            tvInstallCancel.setTextColor(0xFF02865F);

                            tvInstallCancel.setOnClickListener(new DismissClickListener(UpdateReminder.this));
                            tvInstallConfirm.setOnClickListener(new InstallClickListener(UpdateReminder.this));
                            // No dialog is shown on a finishing activity, yet result stays true,
                            // so the attempt still counts toward the limit.
                            if (!mainActivity.isFinishing()) {
                                // A dialog already registered under the builder's key is shown
                                // again instead of building a second one.
                                BaseDialog dialog = BaseDialog.instances.get(builder.getKey(mainActivity));
                                (dialog == null ? new CustomViewDialog(mainActivity, builder) : dialog).show();
                            }
                            result = true;
                        } else {
                            try {
                                // The Play call returns whether the flow started; an exception
                                // counts as not started, and then nothing is recorded.
                                result = updateManager.getAppUpdateManager().startUpdateFlowForResult(info, appUpdateType,
                                        UpdateReminder.this.mainActivity, 1059);
                            } catch (Exception e) {
                                Logger.logException("UpdateManager", e);
                                result = false;
                            }
                            if (Logger.enabled) {
                                Log.i("UpdateManager", "onUpdateResult result:" + result);
                            }
                        }
                        // A shown reminder increments the dialog count and sets the open count to
                        // 0. The next launch is therefore skipped (0 becomes 1), and the launch
                        // after that may check again.
                        if (result) {
                            HashMap<String, Object> vars = new HashMap<>();
                            SharedPreferences sp = prefs.resolvePreferences();
                            int dialogCount = sp == null ? 0 : sp.getInt(KEY_DIALOG_COUNT, 0);
                            vars.put(KEY_DIALOG_COUNT, dialogCount + 1);
                            vars.put(KEY_OPEN_COUNT, 0);
                            prefs.applyEditsAndRemove(vars);
                        }
                    }
                });
            }
        }
    }

    // Gives up after 5 seconds; a result is shown no earlier than 2 seconds after the start.
    public final class UpdateTimeout implements UpdateManager.UpdateInfoCallback, Runnable {
        /**
         * Identifies this check; it is compared with the shared checkToken to tell whether the
         * check is still current.
         */
        public final long startTime;

        /**
         * Creating the object starts the check window: it claims checkToken, which supersedes any
         * earlier check, and schedules run for 5 seconds later on the main handler.
         */
        public UpdateTimeout() {
            startTime = SystemClock.elapsedRealtime();
            checkToken = startTime;
            MainHandler.getInstance().handler.postDelayed(this, 5000L);
        }

        @Override
        public void onUpdateInfo(AppUpdateInfo info) {
            // The timeout is cancelled first. A result that arrives after a newer check started,
            // or after the dialog closed, is then dropped.
            MainHandler.getInstance().handler.removeCallbacks(this);
            if (checkToken != startTime) return;
            // Pads the wait to 2 seconds; for example, a result after 600 ms is shown 1400 ms
            // later, and one after 2500 ms is shown at once.
            long delay = 2000L - (SystemClock.elapsedRealtime() - startTime);
            if (delay > 0) {
                MainHandler.getInstance().handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateResult(info);
                    }
                }, delay);
            } else {
                showUpdateResult(info);
            }
        }

        public final void showUpdateResult(AppUpdateInfo info) {
            // Rechecked because the token or the activity may change during the delay; the
            // progress dialogs are dismissed before the result is reported.
            if (checkToken != startTime || progressActivity == null) return;
            BaseDialog.dismissAllInActivity(progressActivity);
            int resId = R.string.app_update_not_available;
            if (info != null) {
                boolean result = false;
                int appUpdateType = -1;
                if (info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    appUpdateType = AppUpdateType.FLEXIBLE;
                } else if (info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    appUpdateType = AppUpdateType.IMMEDIATE;
                }
                // Mirrors the launch-time filter; info that fails it falls through to the "not
                // available" toast.
                if (info.installStatus() != InstallStatus.INSTALLED && info.updateAvailability() != UpdateAvailability.UPDATE_NOT_AVAILABLE && appUpdateType != -1) {
                    // A download in progress gets the downloading toast instead of a new flow.
                    if (info.installStatus() != InstallStatus.DOWNLOADING) {
                        // An already downloaded update is installed directly rather than through
                        // the Play flow.
                        if (info.installStatus() == InstallStatus.DOWNLOADED) {
                            try {
                                updateManager.getAppUpdateManager().completeUpdate();
                                result = true;
                            } catch (Exception e) {
                                Logger.logException("UpdateManager", e);
                            }
                        } else {
                            try {
                                result = updateManager.getAppUpdateManager().startUpdateFlowForResult(info, appUpdateType, progressActivity, 1059);
                            } catch (Exception e) {
                                Logger.logException("UpdateManager", e);
                            }
                            if (Logger.enabled) {
                                Log.i("UpdateManager", "onCheckUpdateResult result:" + result);
                            }
                        }
                        // If either path fails, the install-failed toast is shown and no other
                        // message follows.
                        if (!result) ToastUtils.showToast(progressActivity, R.string.update_install_failed);
                        return;
                    }
                    resId = R.string.app_update_downloading;
                }
            }
            ToastUtils.showToast(progressActivity, resId);
        }

        public void onProgressDialogDismiss() {
            if (Logger.enabled) {
                Log.i("UpdateManager", "onProgressDialogDismiss");
            }
            // Zeroing the token turns later results and the timeout into no-ops, and the timeout
            // is also removed from the handler.
            if (checkToken > 0) {
                checkToken = 0;
                MainHandler.getInstance().handler.removeCallbacks(this);
                if (Logger.enabled) {
                    Log.i("UpdateManager", "onCheckUpdateResult 关闭进度弹窗取消任务");
                }
            }
        }

        @Override
        public void run() {
            // Runs only if no result came first, because onUpdateInfo removes this callback; it
            // closes all dialogs and reports that no update is available.
            if (checkToken > 0) {
                if (Logger.enabled) {
                    Log.i("UpdateManager", "onCheckUpdateResult 5秒倒计时结束");
                }
                checkToken = 0;
                BaseDialog.dismissAll();
                ToastUtils.showToast(progressActivity, R.string.app_update_not_available);
            }
        }
    }

    /**
     * A persisted opt-out; a missing preference file counts as not hidden.
     */
    public boolean isUpdateReminderHidden() {
        SharedPreferences sp = prefs.resolvePreferences();
        return sp != null && sp.getBoolean(KEY_HIDE_UPDATE_REMINDER, false);
    }
}
