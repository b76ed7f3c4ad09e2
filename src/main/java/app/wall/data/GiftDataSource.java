/*
 * Holds the in-memory gift list and owns the GiftLoader and LoadNotifier that feed and announce
 * it. It decides when the list is stale enough to fetch from the network, hands the list to
 * queries, starts poster preloads, and stores click counts. Until initialized is true, checkUpdate
 * does nothing and queries and preloads see an empty list.
 */
package app.wall.data;

import android.content.SharedPreferences;
import android.util.Log;

import com.prisario.appwall.GiftEntity;

import ads.AppLog;

import app.gift.db.GiftDBManager;
import app.gift.load.GiftLoadListener;
import app.gift.load.GiftLoader;
import app.gift.load.LoadNotifier;

import app.lib.wall.data.query.QueryCallback;

import app.wall.gift.GiftResult;

import java.util.ArrayList;
import java.util.List;

public class GiftDataSource implements GiftLoadListener {

    public final GiftResult gifts = new GiftResult();
    public final GiftLoader loader;
    public final LoadNotifier notifier;
    /**
     * Checked by checkUpdate, queryGifts and preloadNextPoster; while it is false, none of them
     * touches the held list.
     */
    public boolean initialized;

    public GiftDataSource(LoadNotifier notifier) {
        this.notifier = notifier;
        loader = new GiftLoader(this);
    }

    public void checkUpdate() {
        if (!initialized) {
            return;
        }
        boolean requestUpdate;
        // An empty list always triggers a refresh. Otherwise the time since the last update is
        // compared with the "interval" preference, which defaults to 6 days. For example, 7 days
        // elapsed gives requestUpdate true.
        if (gifts.isEmpty()) {
            requestUpdate = true;
        } else {
            long duration = System.currentTimeMillis() - AppLog.getLastTime();
            SharedPreferences prefs = AppLog.getSettings().resolvePreferences();
            long interval = prefs != null?prefs.getLong("interval", 518400000L):518400000L;
            requestUpdate = duration > interval;
        }

        if (AppLog.debug) {
            Log.e("DataSource", "checkUpdate requestUpdate:" + requestUpdate);
        }
        if (requestUpdate) {
            loader.loadFromNet();
        }
    }

    /**
     * When initialized, the callback receives the live list rather than a copy.
     */
    public <T> T queryGifts(QueryCallback<T> callback) {
        return callback.query(initialized?this.gifts.gifts:new ArrayList<>(0));
    }

    /**
     * 预加载某一个index之后的还没安装应用的礼物图片
     */
    public void preloadNextPoster(GiftEntity gift, boolean current) {
        if (AppLog.debug) {
            Log.v("DataSource", "preloadNextGiftPoster containsSelf:" + current);
        }
        List<GiftEntity> gifts = initialized?this.gifts.gifts:new ArrayList<>(0);
        final List<GiftEntity> preload = new ArrayList<>();
        int giftIndex = gift.index;
        // For example, gift index 3 with current false gives a minIndex of 4, so the gift itself
        // is skipped.
        int minIndex = current?giftIndex:giftIndex + 1;
        for (GiftEntity entity : gifts) {
            // Only gifts that are not installed, at or after minIndex, and that have a poster not
            // yet cached are queued.
            if (!entity.installed && entity.index >= minIndex && entity.poster != null && !entity.posterCached) {
                preload.add(entity);
            }
        }
        // The matching gifts are collected first and preloaded afterwards, in list order.
        for (GiftEntity each : preload) {
            AppLog.preloadImage(each.poster);
        }
    }
    
    /**
     * Writes the entity's row (click and display counters included); the submitted flag is written
     * only when asked for.
     */
    public void saveGift(GiftEntity gift, boolean withSubmitted) {
        List<GiftEntity> list = new ArrayList<>(1);
        list.add(gift);
        GiftDBManager.getInstance().saveGifts(list, withSubmitted, true);
    }

    /**
     * Counts a click on the gift and saves it; listeners are told when notify is set.
     */
    public void recordClick(GiftEntity gift, boolean notify) {
        // The in-memory counter goes up before the save, and the save leaves the submitted flag
        // unwritten.
        ++gift.clicked;
        saveGift(gift, false);
        if (notify) {
            notifier.notifyDataChanged();
        }
    }

    public interface DataChangeListener {
        void onDataChanged();
    }
    
    public interface LoadStateListener {
        void onLoadStart();

        void onLoadEnd();
    }
}
