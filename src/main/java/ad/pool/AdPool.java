/*
 * Keeps a fixed array of ad slots per ad group and loads ads into those slots one at a time.
 * loadAd picks a slot, builds the agent that matches the group's type and queues it. The
 * main-looper handler then starts queued loads at least loadDelay milliseconds apart.
 * AdLoadListener handles each result: a failure retries the next id in a fallback order, and a
 * success goes straight to the most recently registered waiter. Callers take ready ads through
 * poll or acquire, and acquire can register a callback that waits for the next successful load.
 */
package ad.pool;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.ViewGroup;

import com.prisario.adv.request.AdmobIdGroup;
import com.prisario.adv.request.RequestBuilder;

import ad.request.state.AdManager;
import ad.request.state.ViewTracker;
import app.ads.agent.AdStateListener;
import app.ads.agent.AppOpenAdAgent;
import app.ads.agent.BannerAdAgent;
import app.ads.agent.BaseAd;
import app.ads.agent.InterstitialAdAgent;
import app.ads.agent.NativeAdAgent;
import app.ads.agent.RectangleAdAgent;
import app.ads.agent.RewardAdAgent;
import app.ads.agent.RewardInterstitialAgent;
import app.base.AppContext;
import app.base.Logger;
import app.base.ToastUtils;
import app.privacy.AndroidUtils;
import app.support.text.util.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AdPool {
    /**
     * Slot entries by group name, each created on first use by getSlots.
     */
    public final Map<String, AdPoolEntry> pools = new HashMap<>();
    /**
     * Callbacks per group waiting for the next successful load; the last one added is served
     * first.
     */
    public final Map<String, List<AdLoadCallback>> waiters = new HashMap<>();
    /**
     * Ads created by loadAd that have not been started yet; the handler takes them from the front.
     */
    public final List<BaseAd> queue = new LinkedList<>();
    /**
     * elapsedRealtime of the most recently started load, used to space out loads.
     */
    public long lastLoadTime;
    /**
     * Minimum gap in milliseconds between two started loads.
     */
    public int loadDelay = 500;

    /**
     * Creates the entry on the first call with RequestBuilder.getIdCount(groupName) slots; the
     * slot count stays fixed after that.
     */
    public final AdPoolEntry getSlots(String groupName) {
        AdPoolEntry poolEntry = this.pools.get(groupName);
        if (poolEntry == null) {
            poolEntry = new AdPoolEntry(RequestBuilder.getIdCount(groupName));
            this.pools.put(groupName, poolEntry);
        }
        return poolEntry;
    }

    /**
     * Creates and queues an ad for one slot of the group. An index of -1 means the first free slot
     * is chosen, and indexOrder is stored on the ad as its fallback order for retries. Nothing is
     * queued when ads are blocked and force is false, when the group is unknown, when there is no
     * application, or when no slot or id fits.
     */
    public final void loadAd(String groupName, boolean force, int index, int[] indexOrder) {
        BaseAd ad = null;
        if (force || !AdManager.blocked) {
            if (RequestBuilder.hasGroup(groupName)) {
                Application context = AppContext.getInstance().application;
                if (context == null) {
                    // Both branches return; the error is only logged when logging is enabled.
                    if (Logger.enabled) {
                        Log.e("AdmobAdPool", "loadAdmobAd context is null");
                        return;
                    }
                    return;
                }
                AdPoolEntry slots = getSlots(groupName);
                // Pick the first slot that is empty or whose ad is no longer usable
                if (-1 == index) {
                    int i = 0;
                    while (true) {
                        if (i >= slots.slots.length) {
                            // Every slot holds a usable ad, so -1 makes the steps below skip
                            // creating an ad.
                            index = -1;
                            break;
                        } else if (slots.slots[i] == null || slots.slots[i].getState() > 2) {
                            index = i;
                            break;
                        } else {
                            i++;
                        }
                    }
                }
                if (index >= 0) {
                    if (AdManager.showing) {
                        ToastUtils.showToast(AppContext.getInstance().application, 0, groupName + "正在使用Google官方测试id");
                    }
                    AdmobIdGroup group = RequestBuilder.groups.get(groupName);
                    if (group == null) {
                        if (Logger.enabled) {
                            Log.e("BaseAd", "没有找到" + groupName + "对应的id");
                        }
                    } else {
                        ArrayList<String> items = group.getItems();
                        int idCount = AndroidUtils.sizeOf(items);
                        if (idCount == 0) {
                            if (Logger.enabled) {
                                Log.e("BaseAd", MathUtil.joinBuilder("找到", groupName).append("对应的id数组长度为0").toString());
                            }
                        } else if (index >= idCount) {
                            if (Logger.enabled) {
                                Log.e("BaseAd", groupName + "无效的admobIdIndex:" + index);
                            }
                        } else {
                            String admobId = items.get(index);
                            int type = group.getType();
                            // Types 4, 8 and 10 all become a NativeAdAgent that also receives the
                            // type; any other value leaves ad null, so nothing is queued.
                            switch (type) {
                                case 1:
                                    ad = new BannerAdAgent(context, groupName, admobId, index, idCount);
                                    break;
                                case 2:
                                    ad = new InterstitialAdAgent(context, groupName, admobId, index, idCount);
                                    break;
                                case 3:
                                    ad = new RectangleAdAgent(context, groupName, admobId, index, idCount);
                                    break;
                                case 4:
                                case 8:
                                case 10:
                                    ad = new NativeAdAgent(context, groupName, type, admobId, index, idCount);
                                    break;
                                case 5:
                                    ad = new RewardAdAgent(context, groupName, admobId, index, idCount);
                                    break;
                                case 6:
                                    ad = new AppOpenAdAgent(context, groupName, admobId, index, idCount);
                                    break;
                                case 7:
                                    ad = new RewardInterstitialAgent(context, groupName, admobId, index, idCount);
                                    break;
                            }
                        }
                    }
                }
                if (ad != null) {
                    ad.extraIds = indexOrder;
                    // The ad is queued even when index falls outside the slot array; in that case
                    // it loads but is not kept in a slot.
                    this.queue.add(ad);
                    if (index >= 0 && index < slots.slots.length) {
                        slots.slots[index] = ad;
                    }
                    // Only schedules when no load message is pending, because the handler
                    // reschedules itself while the queue is not empty.
                    if (!this.queue.isEmpty() && !this.handler.hasMessages(0)) {
                        // Keep at least loadDelay between two loads
                        long elapsedRealtime = this.loadDelay - (SystemClock.elapsedRealtime() - this.lastLoadTime);
                        // Example: with loadDelay 500, a load started 200 ms ago gives a delay of
                        // 300, while one started 700 ms ago gives -200, which is clamped to 0 so
                        // the load starts at once.
                        if (elapsedRealtime < 0) {
                            elapsedRealtime = 0;
                        } else if (elapsedRealtime > this.loadDelay) {
                            elapsedRealtime = this.loadDelay;
                        }
                        this.handler.sendEmptyMessageDelayed(0, elapsedRealtime);
                    }
                    if (Logger.enabled) {
                        // Logs the 1-based id position and the number of filled slots across all
                        // groups.
                        StringBuilder builder = MathUtil.startBuilder("loadAdmobAd 组名:").append(ad.groupName).append(" id位置:").append(ad.admobIdIndex + 1).append(" 总数:");
                        int total = 0;
                        for (AdPoolEntry entry : this.pools.values()) {
                            int count = 0;
                            if (entry != null) {
                                for (BaseAd slotAd : entry.slots) {
                                    if (slotAd != null) {
                                        count++;
                                    }
                                }
                            }
                            total += count;
                        }
                        Log.i("AdmobAdPool", builder.append(total).toString());
                    }
                }
            }
        } else if (Logger.isInCompany) {
            ToastUtils.showToast(AppContext.getInstance().application, 0, "Admob广告已被隐藏(第三方调用)");
        }
    }

    public void preload(String groupName) {
        BaseAd[] slots = getSlots(groupName).slots;
        BaseAd ad = slots.length > 0 ? slots[0] : null;
        // Reloads slot 0 only when it is empty or its ad is in a state above 2, which marks it as
        // no longer usable.
        if (ad == null || ad.getState() > 2) {
            loadAd(groupName, false, 0, null);
        }
    }

    /**
     * Takes the first ready ad, or null, and then requests a load into the first free slot so the
     * pool refills after each take.
     */
    public BaseAd poll(String groupName) {
        if (!RequestBuilder.hasGroup(groupName)) {
            return null;
        }
        BaseAd takeReady = getSlots(groupName).takeReady();
        loadAd(groupName, false, -1, null);
        return takeReady;
    }

    /**
     * Gives a ready ad to callback at once; an unknown group gets null straight away. When nothing
     * is ready and noWait is false, callback is registered to receive the next successful load;
     * with noWait true, the callback is not called at all. A known group always gets a load
     * request into a free slot, with force passed on to bypass blocking.
     */
    public void acquire(String groupName, boolean noWait, boolean force, AdLoadCallback callback) {
        if (!RequestBuilder.hasGroup(groupName)) {
            callback.onAdReady(null);
            return;
        }
        BaseAd takeReady = getSlots(groupName).takeReady();
        if (takeReady != null) {
            callback.onAdReady(takeReady);
        } else if (!noWait) {
            List<AdLoadCallback> list = this.waiters.get(groupName);
            List<AdLoadCallback> waiting;
            if (list == null) {
                waiting = new LinkedList<>();
                this.waiters.put(groupName, waiting);
            } else {
                waiting = list;
            }
            // A callback that is already waiting is not added a second time.
            if (!waiting.contains(callback)) {
                waiting.add(callback);
            }
        }
        loadAd(groupName, force, -1, null);
    }

    /**
     * A container is done with its ad (type and size of the ad it showed): it is emptied and no
     * longer tracked.
     */
    public void recycle(int type, boolean force, boolean bigType, ViewGroup container) {
        container.removeAllViews();
        ViewTracker.views.remove(container);
    }

    /**
     * The same for a container of the given group.
     */
    public void recycle(String groupName, ViewGroup container) {
        recycle(0, false, false, container);
    }

    /**
     * Stops callback from being served by a later load; a group with no waiter list is ignored.
     */
    public void removeWaiter(String groupName, AdLoadCallback callback) {
        List<AdLoadCallback> list = this.waiters.get(groupName);
        if (list != null) {
            list.remove(callback);
        }
    }

    /**
     * The handler attaches one of these to each ad it starts; it takes the load result once and
     * then removes itself from the ad's listeners.
     */
    public final class AdLoadListener implements AdStateListener {
        private final BaseAd ad;

        public AdLoadListener(BaseAd baseAd) {
            this.ad = baseAd;
        }

        @Override
        public void onLoadResult(boolean success) {
            int pos = 0;
            this.ad.listeners.remove(this);
            if (Logger.enabled) {
                StringBuilder builder = MathUtil.startBuilder("loadAdmobAd 组名:").append(this.ad.groupName).append(" 位置:").append(this.ad.admobIdIndex + 1);
                String result = " 成功";

                if (!success) {
                    result = " 失败";
                }
                Log.i("AdmobAdPool", builder.append(result).toString());
            }
            if (!success) {
                // On failure, every ad in a state above 2 is cleared from the group's slots so
                // those slots can be loaded again.
                AdPoolEntry slots = AdPool.this.getSlots(this.ad.groupName);
                for (int i = 0; i < slots.slots.length; i++) {
                    if (slots.slots[i] != null && slots.slots[i].getState() > 2) {
                        slots.slots[i] = null;
                    }
                }
                BaseAd baseAd = this.ad;
                int[] order = baseAd.extraIds;
                if (order == null) {
                    // Failed index first, then the remaining indexes in ascending order
                    baseAd.extraIds = new int[baseAd.priority];
                    order = baseAd.extraIds;
                    if (order.length > 0) {
                        order[0] = baseAd.admobIdIndex;
                        int position = 1;
                        int next = 0;
                        while (position < order.length) {
                            int value = next == baseAd.admobIdIndex ? next + 1 : next;
                            baseAd.extraIds[position] = value;
                            position++;
                            next = value + 1;
                        }
                    }
                }
                int[] fallbackOrder = baseAd.extraIds;
                int failedIndex = this.ad.admobIdIndex;
                int length = fallbackOrder.length;
                // Try the first usable index that follows the failed one
                while (pos < length) {
                    int candidate = fallbackOrder[pos];
                    if (candidate == failedIndex) {
                        failedIndex = -1;
                    } else if (failedIndex == -1) {
                        // A candidate outside the slot array counts as free.
                        BaseAd candidateAd = (candidate < 0 || candidate >= slots.slots.length) ? null : slots.slots[candidate];
                        if (candidateAd == null || candidateAd.getState() > 2) {
                            AdPool.this.loadAd(this.ad.groupName, false, candidate, fallbackOrder);
                            return;
                        }
                    }
                    pos++;
                }
                return;
            }
            AdPool adPool = AdPool.this;
            String groupName = this.ad.groupName;
            List<AdLoadCallback> list = adPool.waiters.get(groupName);
            if (list == null) {
                list = new LinkedList<>();
                adPool.waiters.put(groupName, list);
            }
            // Without waiters, the loaded ad stays in its slot for poll or acquire to take later.
            if (!list.isEmpty()) {
                AdLoadCallback callback = list.remove(list.size() - 1);
                if (callback != null) {
                    AdPoolEntry entry = AdPool.this.getSlots(this.ad.groupName);
                    BaseAd loadedAd = this.ad;
                    int slotIndex = loadedAd.admobIdIndex;
                    if (slotIndex >= 0 && slotIndex < entry.slots.length) {
                        // The slot is cleared before handing the ad over, so takeReady cannot give
                        // the same ad out again; the next loadAd call then refills a free slot.
                        entry.slots[slotIndex] = null;
                    }
                    callback.onAdReady(loadedAd);
                    AdPool.this.loadAd(this.ad.groupName, false, -1, null);
                }
            }
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdShown() {
        }
    }

    public interface AdLoadCallback {
        void onAdReady(BaseAd baseAd);
    }

    /**
     * Message 0 starts the oldest queued ad and, while more ads remain, schedules the next one
     * after loadDelay.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                BaseAd nextAd = AdPool.this.queue.remove(0);
                // The listener is added before loading starts, so a result reported during loadAd
                // still reaches it.
                nextAd.addListener(new AdLoadListener(nextAd));
                try {
                    AdPool.this.lastLoadTime = SystemClock.elapsedRealtime();
                    if (Logger.enabled) {
                        Log.i("BaseAd", "load:" + nextAd.toString());
                    }
                    // Only an ad in state 0 is moved to state 1 and started; an ad in any other
                    // state is dequeued without loading.
                    if (nextAd.getState() == 0) {
                        nextAd.setState(1);
                        nextAd.loadAd(nextAd.admobId);
                    }
                } catch (Exception e) {
                    // A load that throws is logged, and the queue still goes on to the next ad.
                    Logger.logException("AdmobLoadQueue", e);
                }
                if (!AdPool.this.queue.isEmpty() && !hasMessages(0)) {
                    sendEmptyMessageDelayed(0, AdPool.this.loadDelay);
                }
            }
        }
    };
}
