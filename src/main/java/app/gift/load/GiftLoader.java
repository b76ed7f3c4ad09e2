/*
 * Loads the app-wall gift list and its display settings from the network, and tracks one in-flight
 * flag for each of the two load types. loadFromNet marks the load as started through beginLoad and
 * then runs a worker thread. The worker fetches the version config, writes the interval and dialog
 * settings to AdPrefs and to the settings store, decides whether the app gift list must be fetched
 * again, and stores that list through GiftDBManager before reading it back. It then checks the
 * game-wall list in the same way. Each exit of the worker calls finishLoad with type 1, which
 * clears the flag and posts GiftLoadEndTask to the main handler.
 */
package app.gift.load;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.prisario.appwall.GiftEntity;

import ads.AppLog;

import ad.prefs.AdPrefs;

import ad.request.state.ClassifyInterval;

import app.base.FileUtils;
import app.base.MainHandler;
import app.base.StringUtils;

import app.gift.db.GiftDBManager;

import app.privacy.AndroidUtils;

import app.wall.data.GiftDataSource;

import app.wall.config.AppGiftConfigParser;
import app.wall.config.GiftListRequest;
import app.lib.wall.data.config.RequestContext;

import app.wall.db.GiftDatabase;

import app.wall.gift.GiftConfig;
import app.wall.gift.GiftResult;
import app.wall.gift.GiftVersion;

import appwall.ReferrerInfo;

import app.support.text.util.MathUtil;

import app.lib.wall.resource.ResourceUrls;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftLoader {

    /**
     * Set by beginLoad(1) and cleared by finishLoad(1). loadFromNet refuses to start while it is
     * true, and AppInstallMonitor reads it to skip its install-state rescan. It is volatile
     * because it is written on a worker thread and read on others.
     */
    public volatile boolean appWallLoading;

    /**
     * Used for any load type other than 1; LocalGiftLoadThread reports with type 0, so its finish
     * clears this flag.
     */
    public volatile boolean gameWallLoading;

    /**
     * beginLoad casts this callback to GiftDataSource to reach its notifier, so any non-null
     * callback must be a GiftDataSource.
     */
    public GiftLoadListener callback;

    public GiftLoader(GiftLoadListener callback) {
        this.callback = callback;

    }

    /**
     * Type 1 clears appWallLoading and any other type clears gameWallLoading. The flag is cleared
     * before the end task is posted, so a new loadFromNet can start even before the main thread
     * has handled the end of the previous load.
     */
    public static void finishLoad(GiftLoader loader, int loadType, GiftResult result) {
        if (loadType == 1) {
            loader.appWallLoading = false;
        } else {
            loader.gameWallLoading = false;
        }
        MainHandler.getInstance().handler.post(new GiftLoadEndTask(loader, loadType, result));
    }

    /**
     * 每次都会创建新的数据
     */
    public void loadFromNet() {
        if (AppLog.debug) {
            Log.v("GiftLoadHelper", "loadFromNet:");
        }
        // A call made while an app-wall load is in flight returns without any notification, so
        // repeated triggers collapse into the running load.
        if (appWallLoading) {
            return;
        }
        // The flag is set on the caller's thread before the worker starts, so a second call made
        // right afterwards already sees it as true.
        beginLoad(1);
        new Thread() {
            @Override
            public void run() {
                // This result stays empty unless the app gift list is fetched and stored below;
                // every early return reports the empty result.
                GiftResult result = new GiftResult();
                RequestContext requestContext = AppLog.buildGiftConfig();
                if (AppLog.debug) {
                    Log.i("GiftDownloader", MathUtil.startBuilder("requestContext tag:").append(requestContext.tag).append(" appWallUrl isValied:").append(requestContext.appWallInfo.isValid()).append(" gameWallUrl isValied:").append(requestContext.gameWallInfo.isValid()).toString());
                }
                Context context = requestContext.context;
                if (context == null || !AndroidUtils.isNetworkAvailable(context)) {
                    if (AppLog.debug) {
                        Log.e("GiftDownloader", "网络异常 加载失败");
                    }
                    GiftLoader.finishLoad(GiftLoader.this, 1, result);
                    return;
                }
                ReferrerInfo appWallInfo = requestContext.appWallInfo;
                if (!appWallInfo.isValid()) {
                    if (AppLog.debug) {
                        Log.e("GiftDownloader", "appWallUrl配置出错 加载失败");
                    }
                    GiftLoader.finishLoad(GiftLoader.this, 1, result);
                    return;
                }
                GiftVersion giftVersion = AppLog.loadData(new AppGiftConfigParser(appWallInfo, requestContext.tag));
                // A null config or an empty version string ends the load, and nothing is written
                // to the preference stores.
                if (giftVersion == null || TextUtils.isEmpty(giftVersion.version)) {
                    if (AppLog.debug) {
                        Log.e("GiftDownloader", "版本号获取失败 加载失败");
                    }
                    GiftLoader.finishLoad(GiftLoader.this, 1, result);
                    return;
                }
                if (AppLog.debug) {
                    Log.e("GiftDownloader", MathUtil.startBuilder("giftVersion:").append(giftVersion.toString()).toString());
                }
                List<ClassifyInterval> classifyList = giftVersion.classifyIntervalList;
                HashMap<String, Object> values = new HashMap<>();
                // For each classify, four keys are derived: main and extra interval counts,
                // interstitial flags, and the banner value. For example, a classify of "home"
                // gives the banner key "banner_home".
                for (ClassifyInterval interval : classifyList) {
                    values.put(MathUtil.buildKey(MathUtil.startBuilder("interval_"), interval.classify, "main"), interval.mainCount);
                    values.put(MathUtil.buildKey(MathUtil.startBuilder("interval_"), interval.classify, "extra"), interval.extraCount);
                    values.put(MathUtil.buildKey(MathUtil.startBuilder("interstitial_"), interval.classify, "flags"), interval.flags);
                    values.put("banner_" + interval.classify, interval.banner);
                }
                values.put("gift_dialog_show_style", giftVersion.dialogShowStyle);
                // A negative dialogIndex leaves gift_dialog_interval_count out of the map, so only
                // zero or positive values are applied.
                int interval = giftVersion.dialogIndex;
                if (interval >= 0) {
                    values.put("gift_dialog_interval_count", interval);
                }
                // The keys are filled crosswise as written: reopen_dialog_interval receives
                // maxCount, and max_click_count receives dialogLimit.
                values.put("reopen_dialog_interval", giftVersion.maxCount);
                values.put("max_click_count", giftVersion.dialogLimit);
                AdPrefs.getPrefs().applyEditsAndRemove(values);
                AdPrefs.cachedValue = -1;

                HashMap<String, Object> params = new HashMap<>();
                params.put("interval", giftVersion.interval);
                params.put("subInterval", giftVersion.subInterval);
                // The fetch time is stored together with the two refresh intervals taken from the
                // fetched config.
                params.put("lastTime", System.currentTimeMillis());
                AppLog.getSettings().applyEditsAndRemove(params);

                // A refresh is needed when the stored version differs from the fetched one. When
                // the two are equal, the row count below decides instead. For example, stored "12"
                // and fetched "12" with zero rows still leads to a refresh.
                boolean appGiftRequestUpdate = !StringUtils.equalsSafe(AppLog.getVersion(), giftVersion.version); // 判断一下版本号相同是存不存在

                if (!appGiftRequestUpdate) {
                    GiftDBManager dbManager = GiftDBManager.getInstance();
                    String version = giftVersion.version;
                    Cursor cursor = null;
                    int count = 0;
                    try {
                        // Counts the stored gift rows for the fetched version. The acquire here is
                        // paired with the release in the finally block, so the helper is released
                        // even when the query throws.
                        cursor = dbManager.dbHelper.acquire().rawQuery("select count(_id) from gift where version = ?", new String[]{version});
                        if (cursor != null && cursor.moveToNext()) {
                            count = cursor.getInt(0);
                        }
                    } catch (Exception e) {
                        AppLog.logError("GameDBManager", e);
                    } finally {
                        AndroidUtils.closeCursor(cursor);
                        dbManager.dbHelper.release();
                    }
                    appGiftRequestUpdate = count == 0;
                }
                if (AppLog.debug) {
                    Log.i("GiftDownloader", "版本号检查结果 appGiftRequestUpdate:" + appGiftRequestUpdate);
                }
                if (appGiftRequestUpdate) {
                    GiftResult appGiftResult = AppLog.loadData(new GiftListRequest(appWallInfo, requestContext.tag, giftVersion.version));
                    if (AppLog.debug) {
                        Log.e("GiftDownloader", MathUtil.startBuilder("loadAppGiftList:").append((appGiftResult == null)?"null":appGiftResult.toString()).toString());
                    }
                    if (appGiftResult != null && !appGiftResult.isEmpty()) {
                        // Passing true as the second argument also writes the submitted flag, as
                        // the saveGift comment in GiftDataSource describes.
                        GiftDBManager.getInstance().saveGifts(appGiftResult.gifts, true, true);
                        String requestVersion = giftVersion.version;
                        Map<String, GiftConfig> configs = appGiftResult.configs;
                        HashMap<String, Object> configValues = new HashMap<>();
                        for (Map.Entry<String, GiftConfig> entry : configs.entrySet()) {
                            String classify = entry.getKey();
                            GiftConfig giftConfig = entry.getValue();
                            // These are the same per-classify keys that LocalGiftLoadThread reads
                            // back into GiftConfig when it loads from local storage.
                            configValues.put(MathUtil.startBuilder("start_index_").append(classify).toString(), giftConfig.startIndex);
                            configValues.put("show_count_" + classify, giftConfig.showCount);
                            configValues.put("show_limit_" + classify, giftConfig.limit);
                        }
                        // The new version is written only after the gifts are stored. If the fetch
                        // yields nothing, the old version stays and the next run compares again.
                        configValues.put("version", requestVersion);
                        AppLog.getSettings().applyEditsAndRemove(configValues);
                        // The reported list is replaced by the rows read back from the database
                        // for this version, not the raw network list.
                        appGiftResult.gifts.clear();
                        appGiftResult.gifts.addAll(GiftDBManager.getInstance().queryGifts(context, giftVersion.version));
                        result = appGiftResult;
                    }
                }
                ReferrerInfo gameWallInfo = requestContext.gameWallInfo;
                // An invalid game-wall setting still reports whatever app result was gathered
                // above.
                if (!gameWallInfo.isValid()) {
                    if (AppLog.debug) {
                        Log.i("GiftDownloader", "gameWallUrl配置出错");
                    }
                    GiftLoader.finishLoad(GiftLoader.this, 1, result);
                    return;
                }

                // The game list reuses the app flag. If the app list was refreshed, the game list
                // is fetched too; otherwise GiftDatabase is asked whether it holds rows for
                // AppLog.getVersion().
                if (!appGiftRequestUpdate) {
                    appGiftRequestUpdate = GiftDatabase.getInstance().countByVersion(AppLog.getVersion()) == 0;
                }

                if (AppLog.debug) {
                    Log.i("GiftDownloader", "版本号检查结果 gameGiftRequestUpdate:" + appGiftRequestUpdate);
                }
                if (appGiftRequestUpdate) {
                    // This request uses the freshly fetched version, while GameGiftUpdateThread
                    // asks with AppLog.getVersion().
                    GiftResult giftResult = AppLog.loadData(new GiftListRequest(gameWallInfo, requestContext.tag, giftVersion.version));
                    if (giftResult != null && !giftResult.isEmpty()) {
                        List<GiftEntity> giftEntities = giftResult.gifts;
                        GiftDatabase.getInstance().saveGifts(giftEntities);
                        for (GiftEntity entity : giftEntities) {
                            if (!FileUtils.exists(ResourceUrls.getCachePath(entity.icon))) {
                                AppLog.preloadImage(entity.icon);
                            }
                        }
                    }
                }
                GiftLoader.finishLoad(GiftLoader.this, 1, result);

            }
        }.start();
    }

    /**
     * Sets the matching flag on the caller's thread, then posts to the main thread. Only type 1
     * reaches the notifier's load-start event, and a null callback means no notification at all.
     */
    public final void beginLoad(final int type) {
        if (type == 1) {
            appWallLoading = true;
        } else {
            gameWallLoading = true;
        }
        MainHandler.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                GiftLoadListener callback = GiftLoader.this.callback;
                if (callback != null) {
                    GiftDataSource dataSource = (GiftDataSource)callback;
                    if (AppLog.debug) {
                        Log.e("DataSource", "onGiftLoadBegin:" + type);
                    }
                    if (type == 1) {
                        dataSource.notifier.notifyLoadStart();
                    }
                }
            }
        });
    }

}
