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
import shared.library.IntentHelper;
import app.base.Logger;
import app.base.ToastUtils;
import shared.library.dialog.CommonDialog;
import shared.library.permission.AppSettingsDialog;
import d.f.b.permission.PermissionRequest;
import app.permission.helper.PermissionHelper;
import shared.modules.ads.AdConfig;
import ads.AdController;
import shared.modules.ads.AdInitListener;
import ads.AppLog;
import shared.modules.ads.config.AdSettings;
import app.ads.agent.AdActivityLifecycle;
import ad.show.TimedAdShower;
import appwall.AppWallManager;
import appwall.WallSettings;
import shared.modules.appwall.cache.GiftCache;
import app.wall.data.AppInstallMonitor;
import app.wall.data.GiftDataSource;
import app.gift.load.GiftLoader;
import app.gift.load.LocalGiftLoadThread;
import app.util.AppUtils;
import app.config.DefaultNames;
import app.misc.AdsInitializer;
import shared.modules.mix.music.MusicLibrary;
import app.listener.WelcomeNavigateTask;
import app.listener.WelcomeStartupThread;
import app.testconfig.TestConfigManager;
import app.testconfig.model.TestAdvConfigure;
import app.testconfig.model.TestAppWallConfigure;
import app.testconfig.model.TestData;
import app.testconfig.model.TestOtherConfigure;
import app.privacy.AndroidUtils;
import shared.support.text.helper.Strings;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import music.mixer.audio.effect.dj.mixer.R;

public class WelcomeActivity extends BaseActivity {
    public static String[] permissions;

    static {
        if (Build.VERSION.SDK_INT >= 33) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
    }

    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                removeMessages(1);
                WeakReference<WelcomeActivity> actRef = (WeakReference<WelcomeActivity>) msg.obj;
                if (actRef != null && actRef.get() != null) {
                    WelcomeActivity activity = actRef.get();
                    Intent intent = IntentHelper.newIntentFrom(activity.getIntent());
                    String className = intent.getStringExtra("KEY_TARGET_CLASS_NAME");
                    if (className != null) {
                        intent.setClassName(activity, className);
                        activity.startActivity(intent);
                        AndroidUtil.end(activity);
                    } else {
                        WelcomeNavigateTask task = new WelcomeNavigateTask(activity);
                        AdController adController = AdController.getInstance();
                        TimedAdShower shower = new TimedAdShower(activity);
                        shower.finishOnClose = true;
                        shower.onCloseCallback = task;
                        adController.showInterstitial("ADMOB_INTERSTITIAL_MAIN", shower);
                    }
                }
            }
        }
    };

    @Override
    public boolean beforeSetContentView(Bundle savedInstanceState) {
        ToastUtils.setupWindow(this);
        return super.beforeSetContentView(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void bindView(View view, Bundle savedInstanceState) {
        AppUtils.addSystemUiFlags(this.getWindow().getDecorView(), View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        AppUtils.addSystemUiFlags(this.getWindow().getDecorView(), View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        if (!this.isTaskRoot()) {
            this.finish();
            return;
        }
        if (savedInstanceState != null) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(400);
            view.startAnimation(alphaAnimation);
        }
        if (ToastUtils.hasPermissions(this, permissions)) {
            initAds();
        } else {
            PermissionHelper permissionHelper = PermissionHelper.newInstance(this);
            CommonDialog.Params params = AppUtils.createDialogParams(this);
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
            ToastUtils.submitRequest(new PermissionRequest(permissionHelper, permissions, 12306, params, null));
        }
    }

    public final void initAds() {
        if (!AppContext.getInstance().initialized) {
            MusicLibrary.getInstance().init();
            AdsInitializer.initAds();
            Context context = getApplicationContext();
            AppWallManager appWallManager = AppWallManager.getInstance();
            boolean openEnable = DefaultNames.enabled;
            if (!appWallManager.initialized) {
                appWallManager.initialized = true;
                Context ctx = context.getApplicationContext();
                if (ctx instanceof Application) {
                    AppContext.getInstance().init((Application) ctx, null);
                }
                WallSettings settings = appWallManager.settings;
                Objects.requireNonNull(settings);
                settings.notifyOnOpen = openEnable;
                settings.debugMode = false;
                settings.testMode = false;
                settings.previewMode = false;
                settings.displayMode = 1;
                WallSettings currentSettings = appWallManager.settings;
                boolean debug = AppLog.debug = currentSettings.debugMode;
                GiftDataSource giftManager = appWallManager.giftManager;
                boolean wallEnabled = currentSettings.notifyOnOpen;
                if (giftManager.appWallEnabled != wallEnabled) {
                    giftManager.appWallEnabled = wallEnabled;
                    if (!wallEnabled) {
                        GiftCache cache = giftManager.cache;
                        cache.giftList.clear();
                        cache.groupList.clear();
                        giftManager.changeNotifier.notifyDataChanged();
                    } else {
                        if (debug) {
                            Log.e("DataSource", "setAppWallEnable loadFromLocal");
                        }
                        GiftLoader loader = giftManager.loader;
                        Objects.requireNonNull(loader);
                        if (AppLog.debug) {
                            Log.v("GiftLoadHelper", "loadFromLocal:");
                        }
                        if (!loader.loading) {
                            loader.setLoadState(0);
                            new LocalGiftLoadThread(loader).start();
                        }
                    }
                }
                giftManager.appWallEnabled = wallEnabled;
                AppContext appContext = AppContext.getInstance();
                AppInstallMonitor monitor = AppInstallMonitor.INSTANCE;
                appContext.lifecycleListeners.remove(monitor);
                AppContext.getInstance().lifecycleListeners.add(monitor);
                TestConfigManager testConfigManager = TestConfigManager.getInstance();
                WallSettings wallSettings = appWallManager.settings;
                Objects.requireNonNull(testConfigManager);
                if (Logger.testConfigEnabled) {
                    TestData testData = testConfigManager.data;
                    TestAppWallConfigure wallConfigure = testData.appWallConfigure;
                    if (wallConfigure == null) {
                        wallConfigure = new TestAppWallConfigure();
                        testData.appWallConfigure = wallConfigure;
                    }
                    wallConfigure.debugMode = wallSettings.debugMode;
                    wallConfigure.notifyOnOpen = wallSettings.notifyOnOpen;
                    wallConfigure.testMode = wallSettings.testMode;
                    wallConfigure.previewMode = wallSettings.previewMode;
                    wallConfigure.displayMode = wallSettings.displayMode;
                }
            }
            if (AppLog.debug) {
                Log.e("AppWallManager", "init");
            }
            AdController adController = AdController.getInstance();
            AdConfig adConfig = new AdConfig();
            boolean adsEnabled = adConfig.enabled = DefaultNames.enabled;
            if (adConfig.applied) {
                AdSettings.enabled = adsEnabled;
            }
            adConfig.typePreload.put(2, true);
            if (adConfig.applied) {
                AdSettings.typePreload.get(2, true);
            }
            adConfig.cacheNumber = 1;
            Objects.requireNonNull(adController);
            Context appContext = context.getApplicationContext();
            if (appContext != null && appContext != adController.context) {
                adController.context = appContext;
                adController.config = adConfig;
                AppContext.getInstance().init((Application) appContext, null);
                AppContext.getInstance().application.registerActivityLifecycleCallbacks(new AdActivityLifecycle());
                adController.requestManager.minInterval = 500;
                MobileAds.initialize(appContext, new AdInitListener(adConfig));
                MobileAds.setAppVolume(0.0F);
                MobileAds.setAppMuted(true);
                if (!Logger.testConfigEnabled) {
                    Objects.requireNonNull(adController.config);
                } else {
                    String deviceId = AdSettings.getTestDeviceId(appContext);
                    if (!TextUtils.isEmpty(deviceId)) {
                        adController.config.testDeviceIds.add(deviceId);
                    }
                    adController.config.testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
                    RequestConfiguration.Builder configBuilder = new RequestConfiguration.Builder();
                    configBuilder.setTestDeviceIds(adController.config.testDeviceIds);
                    Objects.requireNonNull(adController.config);
                    MobileAds.setRequestConfiguration(configBuilder.build());
                }
                AdSettings.enabled = adConfig.enabled;
                AdSettings.testMode = false;
                SparseBooleanArray typeEnabled = adConfig.typeEnabled;
                for (int i = 0; i < typeEnabled.size(); i++) {
                    AdSettings.typeEnabled.put(typeEnabled.keyAt(i), typeEnabled.valueAt(i));
                }
                SparseBooleanArray typePreload = adConfig.typePreload;
                for (int i = 0; i < typePreload.size(); i++) {
                    AdSettings.typePreload.put(typePreload.keyAt(i), typePreload.valueAt(i));
                }
                SparseIntArray typeCacheCount = adConfig.typeCacheCount;
                for (int i = 0; i < typeCacheCount.size(); i++) {
                    AdSettings.typeCacheCount.put(typeCacheCount.keyAt(i), typeCacheCount.valueAt(i));
                }
                AdSettings.loadTimeout = 40000L;
                AdSettings.loadListener = null;
                AdSettings.showListener = null;
                adConfig.applied = true;
                TestConfigManager testConfigManager = TestConfigManager.getInstance();
                Objects.requireNonNull(testConfigManager);
                if (Logger.testConfigEnabled) {
                    TestAdvConfigure advConfigure = testConfigManager.data.advConfigure;
                    if (advConfigure == null) {
                        advConfigure = new TestAdvConfigure();
                        testConfigManager.data.advConfigure = advConfigure;
                    }
                    advConfigure.enabled = adConfig.enabled;
                    advConfigure.configured = true;
                    advConfigure.loadTimeout = 40000L;
                    advConfigure.minInterval = 500;
                    advConfigure.appendFlags(adConfig.typeEnabled, advConfigure.enabledTypes);
                    advConfigure.appendFlags(adConfig.typePreload, advConfigure.preloadTypes);
                    SparseIntArray cacheNumbers = adConfig.typeCacheCount;
                    List cacheEntries = advConfigure.cacheCounts;
                    for (int i = 0; i < cacheNumbers.size(); i++) {
                        cacheEntries.add(cacheNumbers.keyAt(i) + "-" + cacheNumbers.valueAt(i));
                    }
                    TestOtherConfigure otherConfigure = testConfigManager.data.otherConfigure;
                    Map<String, AdmobIdGroup> map = RequestBuilder.getAdmobIdGroups();
                    otherConfigure.groupNames.addAll(((HashMap) map).keySet());
                    TestOtherConfigure currentOther = testConfigManager.data.otherConfigure;
                    currentOther.logEnabled = Logger.enabled;
                    currentOther.adChannel = AdSettings.adChannel;
                    currentOther.forceTest = false;
                    currentOther.adVersion = appContext.getString(R.string.ad_version);
                }
            }
            AdController.getInstance().registerGroups("ADMOB_BANNER", "ADMOB_INTERSTITIAL_FEATURES", "ADMOB_NATIVE");
            if (Logger.enabled) {
                Objects.requireNonNull(AdController.getInstance());
                Map<String, AdmobIdGroup> map = RequestBuilder.getAdmobIdGroups();
                StringBuilder builder = Strings.newBuilder("AdmobIdGroup:\n-----------------------------------------------\n");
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
            AppContext.getInstance().initialized = true;
            new WelcomeStartupThread(this).start();
        } else {
            handler.sendMessageDelayed(handler.obtainMessage(0, new WeakReference<>(this)), 1500);
        }
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (ToastUtils.hasPermissions(this, permissions)) {
            initAds();
        } else if (AndroidUtils.sizeOf(perms) == permissions.length) {
            onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        CommonDialog.Params params = AppUtils.createDialogParams(this);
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
        new AppSettingsDialog(this, params, 12306, 0, null).show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12306) {
            if (ToastUtils.hasPermissions(this, permissions)) {
                initAds();
            } else {
                finish();
            }
        }
    }
}
