/*
 * Wraps an AdMob app open ad for BaseAd. loadAd requests the ad through AppOpenAd.load, and the
 * load callback stores it and forwards the outcome to BaseAd's listener. showAd installs a
 * full-screen callback that keeps AdManager.showingFullScreen in step with what is on screen.
 * getState reports stale requests and stale loaded ads as failed without changing the stored
 * state.
 */
package app.ads.agent;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import ad.request.state.AdManager;
import app.base.Logger;

public class AppOpenAdAgent extends BaseAd {
    public AppOpenAd appOpenAd;
    /**
     * Set both by loadAd and by setState(1); getState measures request age from it.
     */
    public long requestTime;
    /**
     * Time the ad arrived; it drives the four-hour expiry in getState.
     */
    public long loadTime;
    /**
     * A single instance that is reused for every load this agent makes.
     */
    public final AppOpenLoadCallback loadCallback = new AppOpenLoadCallback();

    public AppOpenAdAgent(Context context, String groupName, String admobId, int admobIdIndex, int priority) {
        super(context, groupName, admobId, admobIdIndex, priority);
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public void loadAd(String adId) {
        requestTime = SystemClock.elapsedRealtime();
        AppOpenAd.load(context, adId, AdManager.buildRequest(), loadCallback);
        if (Logger.enabled)
            Log.v("AppOpenAdAgent", new StringBuilder().append("loadAdByOrder:").append(toString()).toString());
    }

    @Override
    public int getState() {
        // 请求超过5分钟或加载后超过4小时，视为失败
        if (state == 1
                && SystemClock.elapsedRealtime() - requestTime > 300000L) {
            // A request still in state 1 after 300000 ms (five minutes) reads as failed while the
            // field stays 1, so a late success reaching onLoadFinished sees state 3 and is
            // reported as false.
            return 3;
        }
        if (state == 2
                && SystemClock.elapsedRealtime() - loadTime > 14400000L) {
            // A loaded ad older than 14400000 ms (four hours) also reads as failed, so show, which
            // needs state 2, will not display it.
            return 3;
        }
        return state;
    }

    @Override
    public void setState(int state) {
        if (state == 1) {
            requestTime = SystemClock.elapsedRealtime();
        }
        this.state = state;
    }

    @Override
    public void clearAd() {
        if (appOpenAd != null) {
            // Only the reference is dropped; nothing is called on the SDK object.
            appOpenAd = null;
        }
    }

    @Override
    public boolean showAd(Activity activity) {
        if (appOpenAd != null && activity != null) {
            // Raised before show so AdActivityLifecycle skips scheduling reopen tasks while the ad
            // is up; returning true means show was requested, not that the ad displayed.
            AdManager.showingFullScreen = true;
            appOpenAd.setFullScreenContentCallback(new AppOpenFullScreenCallback());
            appOpenAd.show(activity);
            return true;
        }
        return false;
    }

    public class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            listener.onAdFailedToLoad(adError);
        }

        @Override
        public void onAdLoaded(AppOpenAd ad) {
            loadTime = SystemClock.elapsedRealtime();
            appOpenAd = ad;
            listener.onAdLoaded();
        }
    }

    public class AppOpenFullScreenCallback extends FullScreenContentCallback {
        @Override
        public void onAdDismissedFullScreenContent() {
            // The close goes through notifyClosed, which sets state 6 and then releases the agent
            // through the base onDetach.
            AdManager.showingFullScreen = false;
            listener.onAdClosed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            AdManager.showingFullScreen = false;
            listener.onAdOpened();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            AdManager.showingFullScreen = true;
            listener.onAdOpened();
        }
    }
}
