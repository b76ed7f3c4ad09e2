/*
 * Delivers a finished gift load to the loader's callback, which must be a GiftDataSource because
 * run casts it. With an initialized source and a non-null result, an empty result from loadFrom 0
 * starts loader.loadFromNet(). A non-empty result preloads images, replaces the source's data and
 * notifies listeners of the change. Whenever a callback is set, loadFrom 1 also ends with
 * notifyLoadEnd, even for a null or empty result or an uninitialized source.
 */
package app.gift.load;

import android.util.Log;

import com.prisario.appwall.GiftEntity;

import ads.AppLog;
import app.wall.data.GiftDataSource;
import app.wall.gift.GiftResult;
import app.support.text.util.MathUtil;

public class GiftLoadEndTask implements Runnable {

    public final int loadFrom;
    public final GiftResult result;
    public final GiftLoader source;

    public GiftLoadEndTask(GiftLoader giftLoader, int loadFrom, GiftResult giftResult) {
        this.source = giftLoader;
        this.loadFrom = loadFrom;
        this.result = giftResult;
    }

    @Override
    public void run() {
        GiftLoadListener giftLoadCallback = this.source.callback;
        if (giftLoadCallback != null) {
            int loadFrom = this.loadFrom;
            GiftResult result = this.result;
            GiftDataSource dataSource = (GiftDataSource) giftLoadCallback;
            if (AppLog.debug) {
                Log.e("DataSource",
                        MathUtil.startBuilder("onGiftLoadEnd from:").append(loadFrom).append(" giftResult:")
                        .append(result == null ? "null" : result.toString()).toString());
            }
            if (dataSource.initialized && result != null) {
                if (result.isEmpty()) {
                    if (loadFrom == 0) {
                        dataSource.loader.loadFromNet();
                    }
                } else {
                    // 只预加载第一张尚未加载的海报
                    int preloadedPosters = 0;
                    // Icons are preloaded for each uncached entry; the counter only limits
                    // posters, so with two entries whose posters are uncached only the first
                    // poster is fetched.
                    for (GiftEntity entity : result.gifts) {
                        if (!entity.iconCached) {
                            AppLog.preloadImage(entity.icon);
                        }
                        if (preloadedPosters >= 1) {
                            continue;
                        }
                        String posterUrl = entity.poster;
                        if (posterUrl != null && !entity.posterCached) {
                            AppLog.preloadImage(posterUrl);
                            preloadedPosters++;
                        }
                    }
                    // The existing GiftResult is cleared and refilled in place rather than
                    // replaced, so code reading dataSource.gifts, such as GiftDisplay.onClick's
                    // lookup, sees the new list.
                    GiftResult current = dataSource.gifts;
                    current.configs.clear();
                    current.gifts.clear();
                    current.configs.putAll(result.configs);
                    current.gifts.addAll(result.gifts);
                    dataSource.notifier.notifyDataChanged();
                }
            }
            if (loadFrom == 1) {
                dataSource.notifier.notifyLoadEnd();
            }
        }
    }
}
