/*
 * Runs the app's splash screen. It checks the audio or storage permissions, asks for them if they
 * are missing, and once they are held runs a one-time setup of the music library, the app wall and
 * the ad stack, then hands off to a startup thread. If setup already ran in this process, it posts
 * a delayed message to its own handler instead. That handler opens a screen named in the launching
 * intent, or shows the main interstitial and moves on when the ad closes. The permission
 * callbacks, the return from settings under request code 12306 and the first check all lead to
 * initAds.
 */
package com.prisario.mix.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.prisario.adv.request.AdmobIdGroup;
import com.prisario.adv.request.RequestBuilder;
import com.prisario.mix.base.BaseActivity;
import com.lb.library.AndroidUtil;

import app.base.AppContext;
import app.base.Logger;
import app.base.ToastUtils;
import app.ui.dialog.DialogManager;
import d.f.b.permission.AppSettingsLauncher;
import d.f.b.permission.PermissionRequest;
import app.permission.helper.PermissionHelper;
import ads.AdvConfig;
import ads.AdController;
import ads.NoopInitListener;
import ads.AppLog;
import ad.request.state.AdManager;
import app.ads.agent.AdActivityLifecycle;
import ad.show.TimedAdShower;
import appwall.AppWallManager;
import appwall.WallSettings;
import app.wall.gift.GiftResult;
import app.wall.data.AppInstallMonitor;
import app.wall.data.GiftDataSource;
import app.gift.load.GiftLoader;
import app.gift.load.LocalGiftLoadThread;
import app.util.AppUtils;
import app.config.DefaultNames;
import app.misc.AdsInitializer;
import app.core.mix.library.MusicLibrary;
import app.listener.WelcomeNavigateTask;
import app.listener.WelcomeStartupThread;
import app.testconfig.TestConfigManager;
import app.testconfig.model.TestAdvConfigure;
import app.testconfig.model.TestAppWallConfigure;
import app.testconfig.model.TestData;
import app.testconfig.model.TestOtherConfigure;
import app.privacy.AndroidUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import music.mixer.audio.effect.dj.mixer.R;

public class WelcomeActivity extends BaseActivity {
    /**
     * Chosen once, at class load, by SDK level. API 33 and up asks only READ_MEDIA_AUDIO, while
     * older releases ask write and read external storage. Every permission check and request in
     * this class uses this array, and onPermissionsGranted compares its length.
     */
    public static String[] permissions;

    static {
        if (Build.VERSION.SDK_INT >= 33) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
    }

    /**
     * Bound to the looper of the thread that builds the activity. Only what == 0 is handled, and
     * the activity comes through a WeakReference in msg.obj, so the message does nothing once that
     * reference is cleared.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                removeMessages(1);
                WeakReference<WelcomeActivity> actRef = (WeakReference<WelcomeActivity>) msg.obj;
                if (actRef != null && actRef.get() != null) {
                    WelcomeActivity activity = actRef.get();
                    // When the launching intent names a target class, the splash skips the ad,
                    // opens that class and ends itself. Without one, the interstitial path below
                    // runs.
                    String className = activity.getIntent().getStringExtra("KEY_TARGET_CLASS_NAME");
                    if (className != null) {
                        // Only the named screen of this app is opened: the caller's extras, data
                        // and flags stay behind.
                        activity.startActivity(new Intent().setClassName(activity, className));
                        AndroidUtil.end(activity);
                    } else {
                        WelcomeNavigateTask task = new WelcomeNavigateTask(activity);
                        AdController adController = AdController.getInstance();
                        // The shower is set to finish on close and gets the navigate task as its
                        // close callback. Leaving the splash is therefore tied to the ad closing,
                        // not done here.
                        TimedAdShower shower = new TimedAdShower(activity);
                        shower.finishOnClose = true;
                        shower.closeCallback = task;
                        adController.showInterstitial("ADMOB_INTERSTITIAL_MAIN", shower);
                    }
                }
            }
        }
    };

    @Override
    public boolean onPreCreate(Bundle savedInstanceState) {
        ToastUtils.setupWindow(this);
        return super.onPreCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // The first call lays the content out behind the navigation bar. The second hides the
        // status and navigation bars in sticky immersive mode.
        AppUtils.addSystemUiFlags(this.getWindow().getDecorView(), View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        AppUtils.addSystemUiFlags(this.getWindow().getDecorView(), View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // A splash that is not its task's root is closed at once, and the return skips the
        // permission and ad setup. A relaunch into an already running task then doesn't stack a
        // second splash.
        if (!this.isTaskRoot()) {
            this.finish();
            return;
        }
        // The fade-in runs only when the activity is recreated from saved state, not on a fresh
        // launch.
        if (savedInstanceState != null) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(400);
            view.startAnimation(alphaAnimation);
        }
        if (ToastUtils.hasPermissions(this, permissions)) {
            initAds();
        } else {
            PermissionHelper permissionHelper = PermissionHelper.create(this);
            DialogManager.AdConfigBuilder params = AppUtils.buildAdConfig(this);
            // Each dialog text gets a default only where buildAdConfig left it null. The dialog
            // cannot be cancelled, so the user must answer it.
            if (params.title == null) {
                params.title = permissionHelper.getContext().getString(R.string.permission_title);
            }
            if (params.message == null) {
                params.message = permissionHelper.getContext().getString(R.string.permission_storage_ask);
            }
            if (params.positiveText == null) {
                params.positiveText = permissionHelper.getContext().getString(android.R.string.ok);
            }
            if (params.negativeText == null) {
                params.negativeText = permissionHelper.getContext().getString(android.R.string.cancel);
            }
            params.cancelable = false;
            params.canceledOnTouchOutside = false;
            // Request code 12306 is the same code that onActivityResult and the settings launcher
            // use, so all three paths meet there.
            ToastUtils.requestPermissions(new PermissionRequest(permissionHelper, permissions, 12306, params));
        }
    }

    /**
     * Performs the process-wide setup on its first successful call, then starts
     * WelcomeStartupThread. On later calls it only schedules the handler's navigation message.
     */
    public final void initAds() {
        // AppContext.initialized is set true only at the end of this branch. The first call in a
        // process therefore does the full setup, and any later call, such as a second splash,
        // takes the else branch.
        if (!AppContext.getInstance().initialized) {
            MusicLibrary.getInstance().init();
            AdsInitializer.initAds();
            Context context = getApplicationContext();
            AppWallManager appWallManager = AppWallManager.getInstance();
            boolean openEnable = DefaultNames.enabled;
            // The app wall block runs once per AppWallManager, because its flag is set before any
            // of the work.
            if (!appWallManager.initialized) {
                appWallManager.initialized = true;
                Context ctx = context.getApplicationContext();
                if (ctx instanceof Application) {
                    AppContext.getInstance().init((Application) ctx, null);
                }
                WallSettings settings = appWallManager.settings;
                Objects.requireNonNull(settings);
                // The settings are fixed here: notifyOnOpen follows DefaultNames.enabled, debug,
                // test and preview modes are off, and displayMode is 1.
                settings.notifyOnOpen = openEnable;
                settings.debugMode = false;
                settings.testMode = false;
                settings.previewMode = false;
                settings.displayMode = 1;
                WallSettings currentSettings = appWallManager.settings;
                // AppLog.debug is copied from the wall's debug mode, which is false just above, so
                // the log calls guarded by it stay silent.
                boolean debug = AppLog.debug = currentSettings.debugMode;
                GiftDataSource giftManager = appWallManager.giftManager;
                boolean wallEnabled = currentSettings.notifyOnOpen;
                // The gift source changes only when its state differs from wallEnabled. Disabling
                // clears the cached gifts and configs and notifies listeners. Enabling starts a
                // local load on a new thread, unless the loader reports it is already loading.
                if (giftManager.initialized != wallEnabled) {
                    giftManager.initialized = wallEnabled;
                    if (!wallEnabled) {
                        GiftResult cache = giftManager.gifts;
                        cache.gifts.clear();
                        cache.configs.clear();
                        giftManager.notifier.notifyDataChanged();
                    } else {
                        if (debug) {
                            Log.e("DataSource", "setAppWallEnable loadFromLocal");
                        }
                        GiftLoader loader = giftManager.loader;
                        Objects.requireNonNull(loader);
                        if (AppLog.debug) {
                            Log.v("GiftLoadHelper", "loadFromLocal:");
                        }
                        if (!loader.gameWallLoading) {
                            loader.beginLoad(0);
                            new LocalGiftLoadThread(loader).start();
                        }
                    }
                }
                // This leaves the field equal to wallEnabled whichever branch ran, including when
                // neither did.
                giftManager.initialized = wallEnabled;
                AppContext appContext = AppContext.getInstance();
                AppInstallMonitor monitor = AppInstallMonitor.INSTANCE;
                // Removing before adding keeps repeated setup from adding a second copy of the
                // same monitor.
                appContext.lifecycleListeners.remove(monitor);
                AppContext.getInstance().lifecycleListeners.add(monitor);
                TestConfigManager testConfigManager = TestConfigManager.getInstance();
                WallSettings wallSettings = appWallManager.settings;
                Objects.requireNonNull(testConfigManager);
                // When Logger is enabled, the wall settings just applied are mirrored into the
                // test config. Its wall section is created on first use.
                if (Logger.enabled) {
                    TestData testData = testConfigManager.config;
                    TestAppWallConfigure wallConfigure = testData.appWallConfigure;
                    if (wallConfigure == null) {
                        wallConfigure = new TestAppWallConfigure();
                        testData.appWallConfigure = wallConfigure;
                    }
                    wallConfigure.logEnabled = wallSettings.debugMode;
                    wallConfigure.appWallEnable = wallSettings.notifyOnOpen;
                    wallConfigure.testMode = wallSettings.testMode;
                    wallConfigure.previewMode = wallSettings.previewMode;
                    wallConfigure.displayMode = wallSettings.displayMode;
                }
            }
            if (AppLog.debug) {
                Log.e("AppWallManager", "init");
            }
            AdController adController = AdController.getInstance();
            // A new AdvConfig is built on each setup. The AdManager writes guarded by initialized
            // only take effect if this object already reports initialized; otherwise the same
            // values are copied below.
            AdvConfig adConfig = new AdvConfig();
            boolean adsEnabled = adConfig.enabled = DefaultNames.enabled;
            if (adConfig.initialized) {
                AdManager.adsEnabled = adsEnabled;
            }
            // Type 2 is flagged in nativeFlags, and the loop at 267 later carries it to
            // AdManager.secondaryEnabled.
            adConfig.nativeFlags.put(2, true);
            if (adConfig.initialized) {
                AdManager.secondaryEnabled.put(2, true);
            }
            adConfig.counter = 1;
            Objects.requireNonNull(adController);
            Context appContext = context.getApplicationContext();
            // The ad stack is initialised only when the application context differs from the
            // controller's stored one, so one context is not set up twice. The controller takes
            // this config, lifecycle tracking is registered, the load delay is 500 and Mobile Ads
            // is initialised with sound off.
            if (appContext != null && appContext != adController.context) {
                adController.context = appContext;
                adController.config = adConfig;
                AppContext.getInstance().init((Application) appContext, null);
                AppContext.getInstance().application.registerActivityLifecycleCallbacks(new AdActivityLifecycle());
                adController.adStore.loadDelay = 500;
                MobileAds.initialize(appContext, new NoopInitListener(adConfig));
                MobileAds.setAppVolume(0.0F);
                MobileAds.setAppMuted(true);
                // Without Logger, no request configuration is set. With it, the device's Android
                // id (when not empty) and one fixed entry join groupNames, which is passed as the
                // test device id list before any request.
                if (!Logger.enabled) {
                    Objects.requireNonNull(adController.config);
                } else {
                    String deviceId = AdManager.getAndroidId(appContext);
                    if (!TextUtils.isEmpty(deviceId)) {
                        adController.config.groupNames.add(deviceId);
                    }
                    adController.config.groupNames.add("B3EEABB8EE11C2BE770B684D95219ECB");
                    RequestConfiguration.Builder configBuilder = new RequestConfiguration.Builder();
                    configBuilder.setTestDeviceIds(adController.config.groupNames);
                    Objects.requireNonNull(adController.config);
                    MobileAds.setRequestConfiguration(configBuilder.build());
                }
                // The config's per-type sparse arrays are copied into AdManager's static maps:
                // interstitialFlags to enabledTypes, nativeFlags to secondaryEnabled and adCounts
                // to intervalLimits. For example, nativeFlags holding {2: true} puts key 2 = true
                // into secondaryEnabled.
                AdManager.adsEnabled = adConfig.enabled;
                SparseBooleanArray typeEnabled = adConfig.interstitialFlags;
                for (int i = 0; i < typeEnabled.size(); i++) {
                    AdManager.enabledTypes.put(typeEnabled.keyAt(i), typeEnabled.valueAt(i));
                }
                SparseBooleanArray typePreload = adConfig.nativeFlags;
                for (int i = 0; i < typePreload.size(); i++) {
                    AdManager.secondaryEnabled.put(typePreload.keyAt(i), typePreload.valueAt(i));
                }
                SparseIntArray typeCacheCount = adConfig.adCounts;
                for (int i = 0; i < typeCacheCount.size(); i++) {
                    AdManager.intervalLimits.put(typeCacheCount.keyAt(i), typeCacheCount.valueAt(i));
                }
                // This is set only after the copies, so the guarded writes near the top of the ad
                // block apply to AdManager directly only for a config already marked this way.
                adConfig.initialized = true;
                TestConfigManager testConfigManager = TestConfigManager.getInstance();
                Objects.requireNonNull(testConfigManager);
                // The applied ad settings are mirrored into the test config for debug builds, with
                // a 40000 ms load timeout and a 500 interval. Each adCounts pair becomes a
                // "key-count" string; for example, key 3 with count 2 is stored as "3-2".
                if (Logger.enabled) {
                    TestAdvConfigure advConfigure = testConfigManager.config.advConfigure;
                    if (advConfigure == null) {
                        advConfigure = new TestAdvConfigure();
                        testConfigManager.config.advConfigure = advConfigure;
                    }
                    advConfigure.enable = adConfig.enabled;
                    advConfigure.configured = true;
                    advConfigure.loadTimeout = 40000L;
                    advConfigure.adLoadIntervalTime = 500;
                    advConfigure.addEntries(adConfig.interstitialFlags, advConfigure.mClassifyEnable);
                    advConfigure.addEntries(adConfig.nativeFlags, advConfigure.mClassifyFirstEnable);
                    SparseIntArray cacheNumbers = adConfig.adCounts;
                    List cacheEntries = advConfigure.mClassifyMaxCount;
                    for (int i = 0; i < cacheNumbers.size(); i++) {
                        cacheEntries.add(cacheNumbers.keyAt(i) + "-" + cacheNumbers.valueAt(i));
                    }
                    TestOtherConfigure otherConfigure = testConfigManager.config.otherConfigure;
                    Map<String, AdmobIdGroup> map = RequestBuilder.getAdmobIdGroups();
                    otherConfigure.admobGroupNames.addAll(((HashMap) map).keySet());
                    TestOtherConfigure currentOther = testConfigManager.config.otherConfigure;
                    currentOther.debug = Logger.enabled;
                    currentOther.forceTest = false;
                    currentOther.admobVersion = appContext.getString(R.string.ad_version);
                }
            }
            // This runs on every first-time setup, outside the context check above, so the three
            // groups are registered even when the ad stack was already initialised.
            AdController.getInstance().registerGroups("ADMOB_BANNER", "ADMOB_INTERSTITIAL_FEATURES", "ADMOB_NATIVE");
            // For debug runs, each ID group is logged by name between dashed rules, with each of
            // its items on its own tab-indented line.
            if (Logger.enabled) {
                Objects.requireNonNull(AdController.getInstance());
                Map<String, AdmobIdGroup> map = RequestBuilder.getAdmobIdGroups();
                StringBuilder builder = new StringBuilder("AdmobIdGroup:\n-----------------------------------------------\n");
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) map).entrySet()) {
                    builder.append("\n");
                    builder.append((String) entry.getKey());
                    builder.append(":\n");
                    for (String item : ((AdmobIdGroup) entry.getValue()).getItems()) {
                        builder.append("\t");
                        builder.append(item);
                        builder.append("\n");
                    }
                }
                Log.e("AdvManager", builder.append("\n-----------------------------------------------").toString());
            }
            // The flag is set just before the startup thread starts. A later initAds call in the
            // same process then goes to the delayed navigation path.
            AppContext.getInstance().initialized = true;
            new WelcomeStartupThread(this).start();
        } else {
            // Setup is already done, so after 1500 ms the handler shows the interstitial or opens
            // the requested screen.
            handler.sendMessageDelayed(handler.obtainMessage(0, new WeakReference<>(this)), 1500);
        }
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The whole set is checked again. If it is still not fully held, the denied path runs only
        // when perms has as many entries as the array. For example, before API 33, a callback
        // listing just one granted permission does nothing here.
        if (ToastUtils.hasPermissions(this, permissions)) {
            initAds();
        } else if (AndroidUtils.sizeOf(perms) == permissions.length) {
            onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        DialogManager.AdConfigBuilder params = AppUtils.buildAdConfig(this);
        if (TextUtils.isEmpty(params.title)) {
            params.title = getString(R.string.permission_title);
        }
        if (TextUtils.isEmpty(params.message)) {
            params.message = getString(R.string.permission_storage_ask_again);
        }
        if (TextUtils.isEmpty(params.positiveText)) {
            params.positiveText = getString(R.string.permission_open);
        }
        if (TextUtils.isEmpty(params.negativeText)) {
            params.negativeText = getString(android.R.string.cancel);
        }
        params.cancelable = false;
        params.canceledOnTouchOutside = false;
        new AppSettingsLauncher(this, params, 12306, 0).launchSettings();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from settings, the permissions are checked once more. If they are granted,
        // setup proceeds; if not, the splash closes without any setup.
        if (requestCode == 12306) {
            if (ToastUtils.hasPermissions(this, permissions)) {
                initAds();
            } else {
                finish();
            }
        }
    }
}
