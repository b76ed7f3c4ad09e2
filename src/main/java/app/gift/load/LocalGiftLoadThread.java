/*
 * Loads the gift list from local storage on a background thread, after first moving settings out
 * of an older preference file. When the "migration" flag is still set (default true) and the old
 * file holds app-wall data, it moves the gifts and copies the version, intervals, last URL and
 * last update time into the current settings, clears the old file and turns the flag off. It then
 * reads the gifts stored for the current version into a fresh GiftResult and overlays the
 * per-classify display settings saved earlier by GiftLoader. It always reports through finishLoad
 * with type 0, which clears the loader's gameWallLoading flag.
 */
package app.gift.load;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.prisario.appwall.GiftEntity;

import ads.AppLog;

import app.gift.db.GiftDBManager;

import app.lib.wall.data.config.RequestContext;

import app.wall.gift.GiftConfig;
import app.wall.gift.GiftResult;

import appwall.AppWallManager;
import appwall.ReferrerInfo;

import app.support.text.util.MathUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalGiftLoadThread extends Thread {

    public final GiftLoader loader;

    public LocalGiftLoadThread(GiftLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        GiftResult result = new GiftResult();
        RequestContext config = AppLog.buildGiftConfig();
        Context context = config.context;
        if (context != null) {
            ReferrerInfo referrerInfo = config.appWallInfo;
            SharedPreferences preferences = AppLog.getSettings().resolvePreferences();
            // Missing preferences count as migration still pending. The flag is turned off only
            // inside the branch where old data exists, so without old data this check runs again
            // on every load.
            if (preferences != null ? preferences.getBoolean("migration", true) : true) {
                try {
                    // move the gift data kept in the old preference file into the current settings
                    SharedPreferences oldPreferences = context.getSharedPreferences("music_preference", 0);
                    // A null value means the old file holds no app-wall data, and nothing is
                    // migrated.
                    String appWallData = oldPreferences.getString("preference_appwall_data", null);
                    if (appWallData != null) {
                        Object configuration = AppWallManager.getInstance().settings;
                        String giftVersion = oldPreferences.getString("preference_gift_version", "");
                        // If the key is missing, the defaults are 518400000 ms, which is 6 days,
                        // and below 36000000 ms, which is 10 hours; checkUpdate uses the same
                        // 6-day default.
                        long interval = oldPreferences.getLong("preference_update_interval", 518400000L);
                        long subInterval = oldPreferences.getLong("preference_update_subinterval", 36000000L);
                        String lastUrl = oldPreferences.getString("preference_last_succeed_url", null);
                        long lastTime = oldPreferences.getLong("preference_last_appwall_update", 0L);
                        // Every old value is read before clearOldPreferences runs, because the
                        // clearing would otherwise drop them before they are copied.
                        AppLog.migrateGifts(referrerInfo, oldPreferences, appWallData, giftVersion);
                        AppLog.clearOldPreferences(oldPreferences);
                        HashMap<String, Object> values = new HashMap<>();
                        values.put("interval", interval);
                        values.put("subInterval", subInterval);
                        values.put("lastUrl", lastUrl);
                        values.put("lastTime", lastTime);
                        values.put("version", giftVersion);
                        values.put("migration", Boolean.FALSE);
                        AppLog.getSettings().applyEditsAndRemove(values);
                    }
                } catch (Exception e) {
                    if (AppLog.debug) {
                        e.printStackTrace();
                    }
                } catch (Error e) {
                    if (AppLog.debug) {
                        e.printStackTrace();
                    }
                }
            }
            String version = AppLog.getVersion();
            if (AppLog.debug) {
                Log.i("GiftLoadHelper", "loadFromLocal version:" + version);
            }
            // An empty stored version skips the database read, and the empty result is reported.
            if (!TextUtils.isEmpty(version)) {
                List<GiftEntity> giftEntities = result.gifts;
                giftEntities.addAll(GiftDBManager.getInstance().queryGifts(context, version));
                if (AppLog.debug) {
                    Log.i("GiftLoadHelper", MathUtil.startBuilder("loadFromLocal giftEntities:").append(giftEntities.size()).toString());
                }
                if (!giftEntities.isEmpty()) {
                    // Walks whatever configs the new GiftResult already holds. For each one, the
                    // saved start_index_, show_count_ and show_limit_ values replace the defaults,
                    // and a missing key keeps the existing default.
                    Iterator<Map.Entry<String, GiftConfig>> iterator = result.configs.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, GiftConfig> entry = iterator.next();
                        String classify = entry.getKey();
                        GiftConfig giftConfig = entry.getValue();
                        giftConfig.startIndex = AppLog.getSettings().getInt(MathUtil.startBuilder("start_index_").append(classify).toString(), giftConfig.startIndex);
                        giftConfig.showCount = AppLog.getSettings().getInt(MathUtil.startBuilder("show_count_").append(classify).toString(), giftConfig.showCount);
                        giftConfig.limit = AppLog.getSettings().getInt(MathUtil.startBuilder("show_limit_").append(classify).toString(), giftConfig.limit);
                    }
                }
            }
        }
        // Type 0 is reported on every path, including when there is no context.
        GiftLoader.finishLoad(loader, 0, result);
    }
}
