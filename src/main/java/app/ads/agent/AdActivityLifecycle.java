/*
 * Measures the gap between an activity pausing or stopping and the next activity start. It uses
 * that gap to create AdManager reopen and interstitial tasks and to purge stale loaded ads from
 * the ad pool. lastActivityTime is stamped on create, pause, stop and at the end of each start, so
 * the gap is time spent away from any started activity. skipNextStart makes the start that
 * directly follows a creation count as no return. Destroyed activities also get any static
 * progress or rate dialog tied to them dismissed.
 */
package app.ads.agent;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import ads.AdController;
import ads.rate.ProgressDialogHolder;
import ads.rate.RateDialog;
import ad.request.state.AdManager;
import ad.request.state.InterstitialAdTask;
import ad.request.state.ReopenAdTask;
import ad.pool.AdPoolEntry;
import ad.pool.AdPool;
import ad.prefs.AdPrefs;
import app.gift.LoadingDialogHolder;
import app.base.Logger;

public class AdActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Set on every creation and consumed by the next start, so opening a new activity is never
     * treated as coming back to the app.
     */
    public boolean skipNextStart;
    public long lastActivityTime;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        skipNextStart = true;
        lastActivityTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (skipNextStart) {
            skipNextStart = false;
        } else {
            // Gap since the last create, pause, stop or start; for example, stopped at 100000 ms
            // and started at 150000 ms gives 50000.
            long spaceMillis = elapsedRealtime - lastActivityTime;
            // Nothing is scheduled while a full-screen ad is up; AppOpenAdAgent raises and clears
            // this flag around its show.
            if (!AdManager.showingFullScreen) {
                // 判断加载对话框是否正在显示
                boolean dialogShowing;
                // Any failure reading the loading dialog counts as not showing, so it never blocks
                // the reopen check.
                try {
                    Dialog loadingDialog = LoadingDialogHolder.current;
                    dialogShowing = loadingDialog != null && loadingDialog.isShowing();
                } catch (Exception e) {
                    dialogShowing = false;
                }
                if (!dialogShowing) {
                    // A reopenLimit of -1 requests the reopen task on every counted start,
                    // whatever the gap.
                    boolean shouldReopenLoad = AdManager.reopenLimit == -1;
                    SharedPreferences preferences = AdPrefs.getPrefs().resolvePreferences();
                    // Falls back to 40000 ms when the preferences cannot be resolved or hold no
                    // value.
                    int reopenInterval = preferences != null
                            ? preferences.getInt("reopen_dialog_interval", 40000) : 40000;
                    // The larger value wins: limit 30000 with interval 40000 needs a gap of at
                    // least 40000 ms, and with limit -1 the interval alone applies.
                    boolean shouldReopenShow = spaceMillis >= Math.max(AdManager.reopenLimit, reopenInterval);
                    if (shouldReopenLoad || shouldReopenShow) {
                        // An existing task is kept, so repeated starts never replace one that is
                        // still pending.
                        if (AdManager.exitShower == null) {
                            AdManager.exitShower = new ReopenAdTask();
                        }
                    }
                    if (shouldReopenShow) {
                        if (AdManager.defaultShower == null) {
                            AdManager.defaultShower = new InterstitialAdTask();
                        }
                    }
                }
            }
            // The pool is scanned only after a gap of more than one minute.
            if (spaceMillis > 60 * 1000L) {
                // 清除加载超过一小时仍未使用的广告，并重新加载对应的分组
                AdPool adPool = AdController.getInstance().adStore;
                ArrayList<String> expiredGroups = new ArrayList<>();
                for (Map.Entry<String, AdPoolEntry> entry : adPool.pools.entrySet()) {
                    AdPoolEntry group = entry.getValue();
                    long now = SystemClock.elapsedRealtime();
                    boolean expired = false;
                    for (int i = 0; i < group.slots.length; i++) {
                        BaseAd ad = group.slots[i];
                        // Only slots in state 2 whose last load is more than 3600000 ms (one hour)
                        // old are emptied; slots in any other state are left alone.
                        if (ad != null && ad.getState() == 2 && now - ad.lastLoadTime > 3600000L) {
                            group.slots[i] = null;
                            expired = true;
                        }
                    }
                    // A group is recorded once however many of its slots expired, so each group is
                    // preloaded at most once per start.
                    if (expired) {
                        expiredGroups.add(entry.getKey());
                    }
                }
                if (Logger.enabled) {
                    Log.e("AdmobAdPool", "reloadExpiredAds :" + expiredGroups);
                }
                for (String groupName : expiredGroups) {
                    adPool.preload(groupName);
                }
            }
        }
        // Stamped on every start, including a skipped one, so the next gap is measured from here
        // if no pause or stop comes in between.
        lastActivityTime = elapsedRealtime;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Runs on every activity resume, not only when the app returns after a gap.
        AdManager.onAppResumed();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        lastActivityTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        lastActivityTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            // Only a dialog whose context is the destroyed activity is dismissed and its static
            // reference cleared, so the holder does not keep it past the activity's life.
            Dialog progressDialog = ProgressDialogHolder.current;
            if (progressDialog != null && progressDialog.getContext() == activity) {
                ProgressDialogHolder.current.dismiss();
                ProgressDialogHolder.current = null;
            }
        } catch (Exception e) {
            Logger.logException("CustomProgressDialog", e);
        }
        // In its own try block, so a failure with the progress dialog still lets the rate dialog
        // be checked.
        try {
            RateDialog rateDialog = RateDialog.current;
            if (rateDialog != null && rateDialog.activity == activity) {
                rateDialog.dismiss();
                RateDialog.current = null;
            }
        } catch (Exception e) {
            Logger.logException("RateDialog", e);
        }
    }
}
