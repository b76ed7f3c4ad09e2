/*
 * Hosts the home fragment container and, on a first launch, asks for the notification permission
 * on API 33+ or otherwise goes straight to the consent request. The grant, denial and
 * settings-return paths share request code 12308: a grant refreshes the notification and requests
 * consent, a denial opens a settings dialog, and the return from settings requests consent.
 * showFragment replaces the container only when the fragment class changes. Back with an empty
 * back stack shows an exit interstitial whose close callback stops audio and finishes every
 * tracked activity.
 */
package com.prisario.mix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.mix.base.BaseActivity;

import ads.AdController;
import ad.request.state.AdManager;
import ad.show.ExitAdShower;
import app.util.AppUtils;
import app.audio.mixer.stream.AudioEngine;
import ui.base.BaseTabFragment;
import app.audio.library.HomeFragment;
import app.style.ThemeManager2;
import app.ui.sheet.BaseFragment;
import app.update2.UpdateReminder;
import app.base.AppContext;
import app.base.Logger;
import app.base.ToastUtils;
import app.ui.dialog.DialogManager;
import d.f.b.permission.AppSettingsLauncher;
import d.f.b.permission.PermissionRequest;
import app.permission.helper.PermissionHelper;

import java.util.LinkedList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class HomeActivity extends BaseActivity {
    /**
     * Set before the request so this instance shows the notification dialog at most once.
     */
    public boolean notificationRequested;
    public static final String[] notificationPermissions = new String[]{"android.permission.POST_NOTIFICATIONS"};

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // On recreation, FragmentManager restores the fragment itself; replacing it again would
        // create a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, new HomeFragment(), HomeFragment.class.getSimpleName())
                    .commit();
        }
        UpdateReminder.getInstance().checkUpdateOnCreate(this, savedInstanceState);
        if (savedInstanceState == null) {
            // POST_NOTIFICATIONS is a runtime permission from API 33; on older versions, or when
            // it is already granted, the consent request runs instead.
            if (Build.VERSION.SDK_INT >= 33 && !notificationRequested && !ToastUtils.hasPermissions(this, notificationPermissions)) {
                notificationRequested = true;
                DialogManager.AdConfigBuilder requestContent = AppUtils.buildAdConfig(this);
                requestContent.message = getString(R.string.permission_notification_ask);
                PermissionHelper helper = PermissionHelper.create(this);
                if (requestContent.title == null) {
                    requestContent.title = helper.getContext().getString(R.string.permission_title);
                }
                if (requestContent.message == null) {
                    requestContent.message = helper.getContext().getString(R.string.permission_storage_ask);
                }
                if (requestContent.positiveText == null) {
                    requestContent.positiveText = helper.getContext().getString(android.R.string.ok);
                }
                if (requestContent.negativeText == null) {
                    requestContent.negativeText = helper.getContext().getString(android.R.string.cancel);
                }
                requestContent.cancelable = false;
                requestContent.canceledOnTouchOutside = false;
                // 12308 is the code checked by onPermissionsGranted, onPermissionsDenied and
                // onActivityResult.
                ToastUtils.requestPermissions(new PermissionRequest(helper, notificationPermissions, 12308, requestContent));
            } else {
                AppUtils.requestConsent(this);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Results for any other request code are ignored.
        if (requestCode == 12308) {
            if (ToastUtils.hasPermissions(this, notificationPermissions)) {
                AudioEngine.getInstance().sharedHandler.refreshNotification();
                AppUtils.requestConsent(this);
            } else {
                onPermissionsDenied(requestCode, perms);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 12308) {
            DialogManager.AdConfigBuilder requestContent = AppUtils.buildAdConfig(this);
            requestContent.message = getString(R.string.permission_notification_ask_again);
            if (TextUtils.isEmpty(requestContent.title)) {
                requestContent.title = getString(R.string.permission_title);
            }
            if (TextUtils.isEmpty(requestContent.message)) {
                requestContent.message = getString(R.string.permission_storage_ask_again);
            }
            if (TextUtils.isEmpty(requestContent.positiveText)) {
                requestContent.positiveText = getString(R.string.permission_open);
            }
            if (TextUtils.isEmpty(requestContent.negativeText)) {
                requestContent.negativeText = getString(android.R.string.cancel);
            }
            requestContent.cancelable = false;
            requestContent.canceledOnTouchOutside = false;
            // Fall back to the default settings request code for non-positive codes
            int settingsRequestCode = requestCode > 0 ? requestCode : 16061;
            new AppSettingsLauncher(this, requestContent, settingsRequestCode, 0).launchSettings();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from settings, the notification is refreshed only if the permission is
        // now held, but consent is requested either way.
        if (requestCode == 12308) {
            if (ToastUtils.hasPermissions(this, notificationPermissions)) {
                AudioEngine.getInstance().sharedHandler.refreshNotification();
            }
            AppUtils.requestConsent(this);
        }
    }

    @Override
    public void showFragment(BaseFragment fragment, boolean commitToBackStack) {
        BaseTabFragment tabFragment = null;
        // A failed lookup or cast leaves tabFragment null, so the replace below still happens.
        try {
            tabFragment = (BaseTabFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fragments are compared by simple class name: showing a HomeFragment while one is
        // displayed does nothing, while a different class replaces it and is optionally added to
        // the back stack.
        if (tabFragment == null || !tabFragment.getClass().getSimpleName().equals(fragment.getClass().getSimpleName())) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName());
            if (commitToBackStack)
                transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Back-stack entries are popped first; only at the root does back lead to the exit ad.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            // Runs when the exit ad closes: it stops all audio, then finishes every activity the
            // app tracker holds.
            Runnable finishRunnable = new Runnable() {
                @Override
                public void run() {
                    AudioEngine.getInstance().stopAll();
                    AppContext tracker = AppContext.getInstance();
                    LinkedList list;
                    synchronized (tracker.activities) {
                        // The snapshot is taken under the tracker's lock, so the loop iterates
                        // over a copy rather than the shared list.
                        list = new LinkedList<>(tracker.activities);
                    }
                    while (!list.isEmpty()) {
                        Activity activity = (Activity) list.remove(0);
                        if (activity != null) {
                            try {
                                activity.finish();
                            } catch (Exception e) {
                                Logger.logException("ActivityLifecycle", e);
                            }
                        }
                    }
                    if (tracker.debug) {
                        Log.d("ActivityLifecycle", "finishAllActivities");
                    }
                }
            };
            AdController instance = AdController.getInstance();
            ExitAdShower exitAdShower = new ExitAdShower(this);
            ThemeManager2.getInstance().getStyle();
            // Exit work is handed to the ad shower as its close callback, with finishOnClose
            // turned off.
            exitAdShower.finishOnClose = false;
            exitAdShower.closeCallback = finishRunnable;
            instance.showInterstitial("ADMOB_INTERSTITIAL_EXIT", exitAdShower);
            AdController.getInstance();
            AdManager.openAdAllowed = false;
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ComponentName component = intent.getComponent();
        if (component != null) {
            String className = component.getClassName();
            try {
                if (BaseActivity.class.isAssignableFrom(Class.forName(className))) {
                    return;
                }
            } catch (Exception ignored) {
            }
        }
    }
}
