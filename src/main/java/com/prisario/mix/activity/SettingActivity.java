/*
 * Settings screen whose rows read and write recording, time-display, update-reminder and
 * notification preferences. initView wires every row, fills the tips from stored values, registers
 * for gift-count changes and starts a background update check. It also restores the scroll
 * position that onSaveInstanceState stored. onClick routes each row tap either to a dialog or to
 * another screen. The record-format and record-type branches are the only ones that fall through
 * to the shared RecordingSettingDialog code at the end. onDataChanged keeps the gift badge in step
 * with AppWallManager, and onResume re-evaluates whether the notification row should still be
 * shown.
 */
package com.prisario.mix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.base.AppContext;
import app.base.DeviceUtil;
import app.base.Logger;
import app.base.ResUtils;
import app.base.ToastUtils;
import app.ui.dialog.BaseDialog;
import app.ui.dialog.DialogManager;
import app.ui.dialog.ListDialog;
import app.progress.dialog.ProgressDialog;
import appwall.AppWallManager;
import app.wall.data.GiftDataSource;
import app.util.AppUtils;
import app.config.DefaultNames;
import app.mix.dialog.RecordingSettingDialog;
import app.audio.mixer.stream.AudioEngine;
import app.listener.PermissionDialogListener;
import app.listener.SettingTimeModeListener;
import app.permission.EmptyPermissionAdapter;
import app.permission.FallbackPermissionAdapter;
import app.permission.HuaweiPermissionAdapter;
import app.permission.MiuiPermissionAdapter;
import app.permission.PermissionAdapter;
import app.permission.PermissionInfo;
import app.misc.RecordPreferences;
import ads.AdController;
import app.style.Theme;
import app.style.ThemeManager2;
import app.update2.ProgressDismissListener;
import app.update2.SettingCheckCallback;
import app.update2.UpdateHost;
import app.update2.UpdateReminder;
import app.privacy.AndroidUtils;

import com.prisario.appwall.display.GiftActivity;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.view.PreferenceItemView;

import java.util.ArrayList;

import music.mixer.audio.effect.dj.mixer.R;

public class SettingActivity extends BaseDJMusicActivity implements PreferenceItemView.OnPreferenceChangedListener, View.OnClickListener, GiftDataSource.DataChangeListener, UpdateHost {

    /**
     * Same value as the literal 0 used as the fallback wherever "time_mode" is read.
     */
    public static final int DEFAULT_TIME_MODE = 0;

    public PreferenceItemView recordFormatItem;
    public PreferenceItemView recordTypeItem;
    public TextView hotAppCountView;
    public PreferenceItemView checkUpdateItem;
    public PreferenceItemView hideUpdateReminderItem;

    public PreferenceItemView timeModeItem;
    /**
     * Picked once per manufacturer in initView and queried on every onResume to decide whether the
     * notification row stays visible.
     */
    public PermissionAdapter romNotificationHelper;
    public PreferenceItemView notificationItem;
    public View notificationDivider;
    public ScrollView scrollView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // The status-bar spacer is sized only in portrait.
        if (!landscape) {
            ResUtils.fitStatusBarHeight(view.findViewById(R.id.status_bar_space));
        }
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.settings);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (DefaultNames.enabled) {
            toolbar.inflateMenu(R.menu.menu_activity_setting);
        }

        // 通知
        romNotificationHelper = DeviceUtil.isManufacturer("xiaomi") ? new MiuiPermissionAdapter() : DeviceUtil.isManufacturer("huawei") ? new HuaweiPermissionAdapter()
                : DeviceUtil.isManufacturer("oppo") ? new FallbackPermissionAdapter() : DeviceUtil.isManufacturer("qiku") ? new FallbackPermissionAdapter()
                : DeviceUtil.isManufacturer("flyme") ? new FallbackPermissionAdapter() : DeviceUtil.isManufacturer("vivo") ? new FallbackPermissionAdapter()
                : DeviceUtil.isManufacturer("samsung") ? new FallbackPermissionAdapter() : new EmptyPermissionAdapter();
        notificationItem = findViewById(R.id.preference_use_notification);
        notificationItem.setOnClickListener(this);
        notificationDivider = findViewById(R.id.preference_use_notification_divider);

        //时间模式
        timeModeItem = view.findViewById(R.id.preference_time_mode);
        timeModeItem.setOnClickListener(this);
        SharedPreferences preferences = RecordPreferences.getInstance().resolvePreferences();
        // A missing preferences object is treated as mode 0, the same fallback used when the key
        // is absent.
        timeModeItem.setTips(getTimeModeText(preferences == null ? 0 : preferences.getInt("time_mode", 0)));

        // 录音设置
        recordFormatItem = view.findViewById(R.id.preference_record_format);
        recordFormatItem.setOnClickListener(this);
        // Code 2 selects the format row in updateRecordTip, matching the "type" argument 2 that
        // onClick passes to RecordingSettingDialog.
        updateRecordTip(2, RecordPreferences.getInstance().getRecordFormat());

        // 录音方式
        recordTypeItem = view.findViewById(R.id.preference_record_type);
        // The record-type row exists only on Android Q (API 29) and later; older devices never see
        // it or get a click listener for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            recordTypeItem.setOnClickListener(this);
            recordTypeItem.setVisibility(View.VISIBLE);
            updateRecordTip(1, RecordPreferences.getInstance().getRecordType());
        } else {
            recordTypeItem.setVisibility(View.GONE);
        }

        // 英语
        PreferenceItemView englishItem = view.findViewById(R.id.preference_use_english);
        englishItem.setOnPreferenceChangedListener(this);

        // 分享
        view.findViewById(R.id.preference_share).setOnClickListener(this);

        // 评价
        view.findViewById(R.id.preference_rate_for_us).setOnClickListener(this);

        // 订阅管理
        if (DefaultNames.enabled) {
            View managerView = view.findViewById(R.id.preference_manage_subscription);
            managerView.setVisibility(View.GONE);
            view.findViewById(R.id.preference_manage_subscription_divider).setVisibility(View.GONE);
            view.findViewById(R.id.preference_hot_app).setOnClickListener(this);
        } else {
            view.findViewById(R.id.preference_manage_subscription).setOnClickListener(this);
            view.findViewById(R.id.preference_hot_app).setVisibility(View.GONE);
            view.findViewById(R.id.preference_hot_app_divider).setVisibility(View.GONE);
        }

        // 礼物中心红点
        hotAppCountView = view.findViewById(R.id.preference_hot_app_count);
        // Builds an oval red background so the count text reads as a badge.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(0xFFFE2626);
        hotAppCountView.setBackground(drawable);
        AppWallManager.getInstance().addListener(this);
        // Called once by hand so the badge shows the current count before any change notification
        // arrives.
        onDataChanged();

        hideUpdateReminderItem = view.findViewById(R.id.preference_hide_update_reminder);
        hideUpdateReminderItem.setSelected(UpdateReminder.getInstance().isUpdateReminderHidden());
        hideUpdateReminderItem.setOnClickListener(this);

        // 检查更新
        checkUpdateItem = view.findViewById(R.id.preference_check_update);
        checkUpdateItem.setOnClickListener(this);
        checkUpdateItem.getSelectBox().setTag(null);
        ToastUtils.setGone(checkUpdateItem.getSelectBox(), true);
        UpdateReminder updateReminder = UpdateReminder.getInstance();
        // The flag and the two back-references tell UpdateReminder that this screen started a
        // check and where to report its result. They must be set before checkUpdate runs so the
        // callback finds them.
        updateReminder.settingCheckCalled = true;
        AppContext.getInstance().callbacks.add(updateReminder);
        updateReminder.progressActivity = this;
        updateReminder.settingTarget = this;
        updateReminder.updateManager.checkUpdate(new SettingCheckCallback(updateReminder));

        // 滚动到之前的位置
        scrollView = findViewById(R.id.setting_scroll_view);
        if (savedInstanceState != null) {
            final float scrollPercent = savedInstanceState.getFloat("scrollPercent", 0);
            // Posted so the heights are read after layout, when they are non-zero. The stored
            // value is the fraction of content above the bottom edge of the view, so the top
            // offset is content × percent − view height. For example, content 3200 × 0.5 − view
            // 1000 gives a scroll of 600.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    int scrollViewHeight = scrollView.getHeight();
                    int scrollContentHeight = scrollView.getChildAt(0).getHeight();
                    scrollView.scrollTo(0, (int) (scrollContentHeight * scrollPercent - scrollViewHeight));
                }
            });
        }
    }

    /**
     * Mode 1 gives the remaining-time label, 2 the total-time label, and anything else the
     * played-time label. Each label is followed by a fixed sample, so mode 2 returns its label
     * plus "(00:10/3:00)".
     */
    public final String getTimeModeText(int timeMode) {
        int textId;
        String timeStr;
        if (timeMode == 1) {
            textId = R.string.pref_time_mode_remain;
            timeStr = "(00:10/-2:50)";
        } else if (timeMode == 2) {
            textId = R.string.pref_time_mode_total;
            timeStr = "(00:10/3:00)";
        } else {
            textId = R.string.pref_time_mode_played;
            timeStr = "(00:10)";
        }
        return getString(textId) + timeStr;
    }

    @Override
    public void onClick(View v) {
        RecordingSettingDialog recordingSettingDialog;
        Bundle args;
        // The two recording rows only build the dialog and its arguments here; showing happens
        // after the if-chain. The "type" value uses the same codes as updateRecordTip: 2 for
        // format and 1 for type.
        if (v.getId() == R.id.preference_record_format) {
            if (AndroidUtils.isClickAllowed()) {
                recordingSettingDialog = new RecordingSettingDialog();
                args = new Bundle();
                args.putInt("type", 2);
            } else {
                return;
            }
        } else if (v.getId() == R.id.preference_record_type) {
            if (AndroidUtils.isClickAllowed()) {
                recordingSettingDialog = new RecordingSettingDialog();
                args = new Bundle();
                args.putInt("type", 1);
            } else {
                return;
            }
        } else if (v.getId() == R.id.preference_time_mode) {
            ListDialog.ListParams params = new ListDialog.ListParams();
            params.width = -10;
            params.items = null;
            params.height = -2;
            params.titleSize = AndroidUtils.dpToPx(this, 20.0F);
            params.itemTextSize = AndroidUtils.dpToPx(this, 16.0F);
            params.listTypeface = params.itemTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            params.background = new ColorDrawable(-1);
            params.itemTextColor = -10066330;
            params.selectedColor = -15032591;
            params.cancelable = true;
            params.canceledOnTouchOutside = true;
            params.dimAmount = 0.35F;
            params.primaryColor = -16777216;
            // The theme values below overwrite the background, primaryColor, itemTextColor and
            // selectedColor assigned above, so only the earlier values the theme does not touch
            // take effect.
            Theme theme = ThemeManager2.getInstance().getStyle();
            params.background = theme.getEmptyDrawable();
            params.cancelable = true;
            params.primaryColor = theme.getSubtitleColor();
            params.itemTextColor = theme.getSubtitleColor();
            int accentColor = theme.getDebugColor();
            params.selectedColor = accentColor;
            params.title = getString(R.string.pref_time_mode);
            // Items are added in mode order 0, 1, 2, so a list position equals the stored
            // "time_mode" value and can be used directly as selectedPosition.
            ArrayList<String> items = new ArrayList<>();
            params.items = items;
            items.add(getTimeModeText(0));
            params.items.add(getTimeModeText(1));
            params.items.add(getTimeModeText(2));
            SharedPreferences preferences = RecordPreferences.getInstance().resolvePreferences();
            params.selectedPosition = preferences != null ? preferences.getInt("time_mode", 0) : 0;
            params.onItemClickListener = new SettingTimeModeListener(this);
            // No dialog is shown once the activity is finishing.
            if (isFinishing()) {
                return;
            }
            // reuse a dialog already created for these params
            BaseDialog dialog = BaseDialog.instances.get(params.getKey(this));
            (dialog == null ? new ListDialog(this, params) : dialog).show();
            return;
        } else if (v.getId() == R.id.preference_hot_app) {
            GiftActivity.start(this, 0);
            return;
        } else if (v.getId() == R.id.preference_rate_for_us) {
            Context context = this.getApplicationContext();
            AdController.getInstance().showRateTipIfNeeded(context);
            return;
        } else if (v.getId() == R.id.preference_share) {
            // Sends a plain-text store link built from this package name through the system
            // chooser. Any failure is printed and swallowed.
            try {
                String title = getResources().getString(R.string.common_share_title);
                String text = getResources().getString(R.string.common_share_prefix_msg) +
                        "https://play.google.com/store/apps/details?id=" + this.getPackageName();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, title));
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else if (v.getId() == R.id.preference_hide_update_reminder) {
            // Flips the checkbox state and persists the new value, so the row and the stored
            // preference stay equal.
            boolean selected = !hideUpdateReminderItem.isSelected();
            hideUpdateReminderItem.setSelected(selected);
            UpdateReminder.getInstance().prefs.putBoolean2("KEY_HIDE_UPDATE_REMINDER", selected);
            return;
        } else if (v.getId() == R.id.preference_check_update) {
            UpdateReminder updateReminder = UpdateReminder.getInstance();
            // The diagnostic toasts appear only when logging is enabled. They report which of the
            // two UpdateReminder flags is still false, and the home-screen flag is checked first.
            if (Logger.enabled) {
                String message;
                if (!updateReminder.resumed) {
                    message = "\u9996\u9875\u6ca1\u6709\u8c03\u7528\u68c0\u67e5\u66f4\u65b0";
                    ToastUtils.showToast(this, 0, message);
                } else if (!updateReminder.settingCheckCalled) {
                    message = "\u8bbe\u7f6e\u754c\u9762\u6ca1\u6709\u8c03\u7528News\u68c0\u6d4b";
                    ToastUtils.showToast(this, 0, message);
                }
            }
            AppContext.getInstance().callbacks.add(updateReminder);
            updateReminder.progressActivity = this;
            // The same task object goes to both checkUpdate and the dialog's dismiss listener,
            // which ties dismissing the progress dialog to this particular check.
            UpdateReminder.UpdateTimeout checkTask = updateReminder.new UpdateTimeout();
            updateReminder.updateManager.checkUpdate(checkTask);
            ProgressDialog.ProgressDialogParams builder = ProgressDialog.ProgressDialogParams.createDefault(this);
            builder.message = getString(R.string.check_for_update);
            builder.cancelable = true;
            builder.onDismissListener = new ProgressDismissListener(updateReminder, checkTask);
            ProgressDialog.showDialog(this, builder);
            return;
        } else if (v.getId() == R.id.preference_manage_subscription) {
            // Guards the click even though initView hides this row when DefaultNames.enabled is
            // set.
            if (DefaultNames.enabled) return;

            boolean requestLandscape = this.landscape;
            Intent intent = new Intent(this, ActivitySubscriptionManager.class);
            // The extra is added only in landscape, so the target screen sees it as absent
            // otherwise.
            if (requestLandscape) {
                intent.putExtra("requestLandscape", true);
            }
            startActivity(intent);
            return;
        } else if (v.getId() == R.id.preference_use_notification) {
            PermissionInfo info = PermissionInfo.createDefault(32);
            DialogManager.AdConfigBuilder builder = AppUtils.buildAdConfig(this);
            builder.title = getString(R.string.permission_setting);
            builder.message = getString(R.string.notification_permission_tip, info.description);
            builder.positiveText = getString(R.string.permission_open);
            builder.negativeText = getString(R.string.cancel);
            // The positive button hands the PermissionInfo to PermissionDialogListener. The
            // message embeds that info's description.
            builder.positiveListener = new PermissionDialogListener(this, info);
            DialogManager.showOrCreate(this, builder);
            return;
        } else {
            return;
        }
        // Reached only from the record-format or record-type branch, because every other branch
        // returns first.
        recordingSettingDialog.setArguments(args);
        recordingSettingDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onDestroy() {
        // This pairs with addListener in initView and is done before super.onDestroy.
        AppWallManager.getInstance().giftManager.notifier.dataChangeListeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void onDataChanged() {
        // A count of 0 makes the badge invisible, so it keeps its space instead of collapsing.
        int count = AppWallManager.getInstance().countUnlocked();
        hotAppCountView.setText(String.valueOf(count));
        ToastUtils.setInvisible(hotAppCountView, count == 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Captures whether the row was hidden before this resume, so a change can be detected
        // afterwards.
        final boolean old = notificationItem.getVisibility() == View.GONE;
        // A permission type of 0 from the manufacturer helper hides the row and its divider.
        final boolean current = romNotificationHelper.createPermissionInfo(this).type == 0;
        ToastUtils.setGone(notificationItem, current);
        ToastUtils.setGone(notificationDivider, current);

        // The shared handler refreshes the notification only when the row goes from visible to
        // hidden during this resume. If it was already hidden, or stays visible, no refresh
        // happens.
        if (!old && current) {
            AudioEngine.getInstance().sharedHandler.refreshNotification();
        }
    }

    /**
     * A type of 1 updates the record-type row, where format 1 means internal audio and anything
     * else means microphone. A type of 2 updates the format row, where format 0 means WAV and
     * anything else means MP3. Other types change nothing.
     */
    public void updateRecordTip(int type, int format) {
        if (type == 1) {
            recordTypeItem.setTips(getString(format == 1 ? R.string.internal_audio : R.string.microphone));
        } else if (type == 2) {
            recordFormatItem.setTips(format == 0 ? R.string.pref_recording_format_wav : R.string.pref_recording_format_mp3);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // scrollView may still be null if the state is saved before initView has run.
        if (scrollView != null) {
            int offset = scrollView.getScrollY();
            int height = scrollView.getHeight();
            int contentHeight = scrollView.getChildAt(0).getHeight();
            // Skipping empty content avoids dividing by zero. With nothing stored, the restore
            // reads the default of 0.
            if (contentHeight > 0) {
                // Saves the bottom edge as a fraction of the content height. For example, offset
                // 600 plus view 1000 over content 3200 gives 0.5, which initView turns back into a
                // top offset.
                outState.putFloat("scrollPercent", (float) (offset + height) / contentHeight);
            }
        }
    }
}
