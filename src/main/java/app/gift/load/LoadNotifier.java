/*
 * Spreads gift events to three listener lists and always delivers them on the main thread. Each
 * notify method checks AppConfig.isMainThread(). On the main thread it walks its list and skips
 * null entries. On any other thread it posts a Runnable that calls the same method again, and that
 * second call then runs on the main thread. Because delivery always happens on the main thread, a
 * listener that changes its own list from inside a callback makes the ArrayList iteration throw
 * ConcurrentModificationException.
 */
package app.gift.load;

import com.prisario.appwall.GiftEntity;

import app.base.MainHandler;

import d.f.b.thread.AppConfig;

import app.wall.data.GiftDataSource;

import app.wall.image.GiftListener;

import java.util.ArrayList;
import java.util.List;

public class LoadNotifier {

    /**
     * Told by notifyDataChanged, which GiftDataSource, PackageChangeReceiver and
     * GiftStateUpdateTask call after gift state changes.
     */
    public final List<GiftDataSource.DataChangeListener> dataChangeListeners = new ArrayList<>();

    /**
     * Receives both onLoadStart and onLoadEnd; load start comes from GiftLoader.beginLoad for type
     * 1.
     */
    public final List<GiftDataSource.LoadStateListener> loadStateListeners = new ArrayList<>();

    /**
     * Receives onGiftReady with the single gift passed to notifyGiftChanged.
     */
    public final List<GiftListener> giftChangeListeners = new ArrayList<>();


    public void notifyDataChanged() {
        if (AppConfig.isMainThread()) {
            for (GiftDataSource.DataChangeListener listener : dataChangeListeners) {
                if (listener != null) {
                    listener.onDataChanged();
                }
            }
        } else {
            // When posted from another thread, the caller returns before any listener has run.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    notifyDataChanged();
                }
            };
            MainHandler.getInstance().handler.post(runnable);
        }
    }

    public void notifyGiftChanged(final GiftEntity gift) {
        if (AppConfig.isMainThread()) {
            for (GiftListener listener : giftChangeListeners) {
                if (listener != null) {
                    listener.onGiftReady(gift);
                }
            }
        } else {
            // The gift parameter is final so this posted Runnable can capture it and pass the same
            // entity on.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    notifyGiftChanged(gift);
                }
            };
            MainHandler.getInstance().handler.post(runnable);
        }
    }

    public void notifyLoadStart() {
        if (AppConfig.isMainThread()) {
            for (GiftDataSource.LoadStateListener listener : loadStateListeners) {
                if (listener != null) {
                    listener.onLoadStart();
                }
            }
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    notifyLoadStart();
                }
            };
            MainHandler.getInstance().handler.post(runnable);
        }
    }

    public void notifyLoadEnd() {
        if (AppConfig.isMainThread()) {
            for (GiftDataSource.LoadStateListener listener : loadStateListeners) {
                if (listener != null) {
                    listener.onLoadEnd();
                }
            }
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    notifyLoadEnd();
                }
            };
            MainHandler.getInstance().handler.post(runnable);
        }
    }

}
