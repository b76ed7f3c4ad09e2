/*
 * Refreshes the game-wall gift list on a background thread. It builds a request context and stops
 * quietly when there is no context, no network or no valid game-wall info. Otherwise it asks
 * GiftDatabase whether any rows exist for the current version. Only when none exist does it fetch
 * the list, store it and start preloading icons that are not cached yet. Every path ends in
 * GiftLoader.finishLoad with type 1 and an empty result, which clears the loader's appWallLoading
 * flag and posts the end task to the main thread.
 */
package app.gift.load;

import android.content.Context;
import android.util.Log;

import com.prisario.appwall.GiftEntity;

import ads.AppLog;

import app.base.FileUtils;

import app.privacy.AndroidUtils;

import app.wall.config.GiftListRequest;
import app.lib.wall.data.config.RequestContext;

import app.wall.db.GiftDatabase;

import app.wall.gift.GiftResult;

import appwall.ReferrerInfo;

import app.support.text.util.MathUtil;

import app.lib.wall.resource.ResourceUrls;

import java.util.List;

public class GameGiftUpdateThread extends Thread {

    public final GiftLoader loader;

    public GameGiftUpdateThread(GiftLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        RequestContext requestContext = AppLog.buildGiftConfig();
        if (AppLog.debug) {
            Log.i("GiftDownloader", MathUtil.startBuilder("requestContext tag:").append(requestContext.tag).append(" appWallUrl isValied:").append(requestContext.appWallInfo.isValid()).append(" gameWallUrl isValied:").append(requestContext.gameWallInfo.isValid()).toString());
        }
        Context context = requestContext.context;
        if (context == null || !AndroidUtils.isNetworkAvailable(context)) {
            if (AppLog.debug) {
                Log.e("GiftDownloader", "网络异常 加载失败");
            }
        } else {
            ReferrerInfo gameWallInfo = requestContext.gameWallInfo;
            if (!gameWallInfo.isValid()) {
                if (AppLog.debug) {
                    Log.i("GiftDownloader", "gameWallUrl配置出错");
                }
            } else {
                // A count of zero for the current version is the only trigger for a network fetch;
                // if rows for that version are already stored, the thread goes straight to
                // finishLoad.
                boolean appGiftRequestUpdate = GiftDatabase.getInstance().countByVersion(AppLog.getVersion()) == 0;
                if (AppLog.debug) {
                    Log.i("GiftDownloader", "版本号检查结果 gameGiftRequestUpdate:" + appGiftRequestUpdate);
                }
                if (appGiftRequestUpdate) {
                    GiftResult giftResult = AppLog.loadData(new GiftListRequest(gameWallInfo, requestContext.tag, AppLog.getVersion()));
                    if (giftResult != null && !giftResult.isEmpty()) {
                        List<GiftEntity> giftEntities = giftResult.gifts;
                        GiftDatabase.getInstance().saveGifts(giftEntities);
                        for (GiftEntity entity : giftEntities) {
                            // The icon is preloaded only when its cache file is absent, so a
                            // second run over the same list starts no new downloads for icons
                            // already on disk.
                            if (!FileUtils.exists(ResourceUrls.getCachePath(entity.icon))) {
                                AppLog.preloadImage(entity.icon);
                            }
                        }
                    }
                }
            }
        }
        // This call is reached on every path, including the failure paths, so the loading flag is
        // always cleared once the thread ends.
        GiftLoader.finishLoad(loader, 1, new GiftResult());
    }
}
