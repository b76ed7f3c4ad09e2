/*
 * Shared state machine for every ad agent. Subclasses do the SDK work in loadAd, showAd and
 * clearAd, while BaseAd moves state forward from 1 to 7 and passes each step to the registered
 * AdStateListeners. SDK events enter through the listener field, which sends load results to
 * onLoadFinished and opens and closes to notifyOpened and notifyClosed. Each transition fires at
 * most once because it only happens from a lower state.
 */
package app.ads.agent;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import ad.request.state.AdManager;
import app.base.Logger;

/**
 * 普通广告
 */

public abstract class BaseAd {
    public final Context context;
    public final String groupName;
    public final String admobId;
    public int[] extraIds;
    public final int admobIdIndex;
    public final int priority;
    /**
     * Copy-on-write list, so a listener may be added or removed while a notification loop is
     * iterating.
     */
    public final List<AdStateListener> listeners;
    /**
     * Numbered in construction order from the static idCounter and shown in toString.
     */
    public final int id;
    public static int idCounter;
    // 1 加载中, 2 已加载, 3 加载失败, 4 已展示, 5 已打开, 6 已关闭, 7 已释放
    public int state;
    /**
     * Stamped on every load result, success or failure, and read by the pool expiry check in
     * AdActivityLifecycle.
     */
    public long lastLoadTime;
    /**
     * Subclasses hand this to the SDK or call it from their own callbacks, so every agent's events
     * go through the same transitions.
     */
    public final AdListener listener = new AdListener() {
        @Override
        public void onAdLoaded() {
            onLoadFinished(true);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            if (Logger.enabled)
                Log.i("BaseAd", BaseAd.this.toString() + "加载失败: " + adError.toString());
            onLoadFinished(false);
        }

        @Override
        public void onAdOpened() {
            notifyOpened();
        }

        @Override
        public void onAdClosed() {
            notifyClosed();
        }
    };

    public BaseAd(Context context, String groupName, String admobId, int admobIdIndex, int priority) {
        this.context = context;
        this.groupName = groupName;
        this.admobId = admobId;
        this.admobIdIndex = admobIdIndex;
        this.priority = priority;
        listeners = new CopyOnWriteArrayList<>();
        id = idCounter++;
    }

    @SuppressWarnings({"SameParameterValue", "SameReturnValue"})
    public abstract int getType();

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void onDetach() {
        release();
    }

    public void addListener(AdStateListener listener) {
        // Duplicates are ignored, including a second null.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (listener != null) {
            // A late listener gets the one callback that matches the current state; added in state
            // 5, for example, it receives only onAdOpened. States 0, 1 and 7 replay nothing.
            if (getState() == 2) {
                listener.onLoadResult(true);
            } else if (getState() == 3) {
                listener.onLoadResult(false);
            } else if (getState() == 4) {
                listener.onAdShown();
            } else if (getState() == 5) {
                listener.onAdOpened();
            } else if (getState() == 6) {
                listener.onAdClosed();
            }
        }
    }

    /**
     * 真正开始加载广告逻辑
     */
    public abstract void loadAd(String admobId);

    /**
     * 真正的清除广告逻辑
     */
    public abstract void clearAd();

    /**
     * 真正的显示广告逻辑
     *
     * @return true 显示成功，否则返回false
     */
    public abstract boolean showAd(Activity activity);

    /**
     * 加载完成
     *
     * @param success 成功或失败true/false
     */
    public void onLoadFinished(boolean success) {
        lastLoadTime = SystemClock.elapsedRealtime();
        // Only a pending ad (state 0 or 1) changes state; any later result is passed to listeners
        // as false, even a real success.
        if (getState() < 2) {
            setState(success ? 2 : 3);
            if (Logger.enabled) {
                Log.i("BaseAd", toString() + " notifyLoaded succeed:" + success);
            }
        } else {
            success = false;
        }
        for (AdStateListener listener : listeners) {
            if (listener != null) {
                listener.onLoadResult(success);
            }
        }
    }

    private void notifyOpened() {
        if (Logger.enabled) {
            Log.v("BaseAd", toString() + " notifyOpened");
        }
        if (getState() < 5) {
            final int type = getType();
            // Counts one open per ad in AdManager.intervalCounts under this ad's type, starting
            // from 0.
            AdManager.intervalCounts.put(type, AdManager.intervalCounts.get(type, 0) + 1);
            setState(5);
            for (AdStateListener listener : listeners) {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }
        }
    }

    /**
     * notifyClosed包含2层含义：
     * 1.广告显示完成，如全屏广告的关闭控件
     * 2.广告关闭，如banner的区域消失
     */
    private void notifyClosed() {
        if (Logger.enabled)
            Log.v("BaseAd", toString() + " notifyClosed");
        // onDetach runs after the listeners hear the close; in the base class it releases the ad.
        if (getState() < 6) {
            setState(6);
            for (AdStateListener listener : listeners) {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
            onDetach();
        }
    }

    public final void show(Activity activity) {
        if (Logger.enabled)
            Log.v("BaseAd", toString() + " show");
        // Showing is tried only from state 2, and a false from showAd leaves the state unchanged.
        if (getState() == 2) {
            if (showAd(activity)) {
                if (Logger.enabled)
                    Log.v("BaseAd", toString() + " notifyUsed");
                if (getState() < 4) {
                    setState(4);
                    for (AdStateListener listener : listeners) {
                        if (listener != null) {
                            listener.onAdShown();
                        }
                    }
                }
            }
        }
    }

    public final void release() {
        if (Logger.enabled)
            Log.v("BaseAd", toString() + " release");
        // State becomes 7 before clearing, so later show, open and close calls do nothing and a
        // late load result reaches no listener.
        if (getState() < 7) {
            setState(7);
            listeners.clear();
            clearAd();
        }
    }

    @Override
    public String toString() {
        return "BaseAd{" +
                "mGroupName='" + groupName + '\'' +
                ", mAdmobId='" + admobId + '\'' +
                ", mAdmobIdIndex=" + admobIdIndex +
                ", mState=" + state +
                ", mId=" + id +
                '}';
    }
}
