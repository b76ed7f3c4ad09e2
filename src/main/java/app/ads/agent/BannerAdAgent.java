/*
 * Hosts an AdMob banner AdView for BaseAd. Each loadAd builds a fresh AdView sized by getAdSize
 * and wired to BaseAd's listener. A successful load is shown at once if a container has already
 * been assigned. The width is fixed at construction from the topmost tracked activity, and on
 * close the agent only notifies a BannerAdsContainer rather than releasing itself.
 */
package app.ads.agent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.prisario.adv.BannerAdsContainer;

import java.util.List;

import ads.AdController;
import ad.request.state.AdManager;
import app.base.AppContext;
import app.base.Logger;

public class BannerAdAgent extends BaseAd {
    /**
     * Assigned from outside; showAd and onLoadFinished place nothing on screen until it is set.
     */
    public ViewGroup container;
    /**
     * Screen width in dp, used for the adaptive banner size.
     */
    public final int adWidth;
    public AdView adView;

    public BannerAdAgent(Context context, String groupName, String admobId, int admobIdIndex, int priority) {
        super(context, groupName, admobId, admobIdIndex, priority);
        // 优先使用最上层Activity的配置获取屏幕宽度
        AppContext appContext = AppContext.getInstance();
        Context widthContext;
        // The activity list is read under its own lock, and its last element is taken as the top
        // activity; the constructor context is used when the list is empty.
        synchronized (appContext.activities) {
            if (appContext.activities.isEmpty()) {
                widthContext = null;
            } else {
                List<Activity> activities = appContext.activities;
                widthContext = activities.get(activities.size() - 1);
            }
        }
        if (widthContext == null) {
            widthContext = context;
        }
        adWidth = widthContext.getResources().getConfiguration().screenWidthDp;
    }

    @Override
    public void onDetach() {
        // Replaces the base release, so after a close the agent stays in state 6 and keeps its
        // views until clearAd or release runs.
        if (container instanceof BannerAdsContainer) {
            ((BannerAdsContainer) container).onAdClosed();
        }
    }

    @Override
    public void clearAd() {
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (adView != null) {
            // The listener is removed before destroy so the destroyed view reports nothing
            // further.
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void loadAd(String admobId) {
        adView = new AdView(context);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(admobId);
        adView.setAdListener(listener);
        adView.loadAd(AdManager.buildRequest());
        if (Logger.enabled)
            Log.v("BannerAdAgent", new StringBuilder().append("loadAdByOrder :").append(toString()).toString());
    }

    @Override
    public void onLoadFinished(boolean success) {
        super.onLoadFinished(success);
        if (success) {
            if (container != null) {
                // showAd here ignores the Activity argument, so null is passed.
                show(null);
            }
        } else {
            // A failed load drops both the AdView and the container, leaving the state at 3.
            clearAd();
        }
    }

    @Override
    public boolean showAd(Activity activity) {
        // The parent check avoids adding an AdView that is already attached to a parent, which
        // Android rejects.
        if (container != null && adView != null && adView.getParent() == null) {
            container.removeAllViews();
            container.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return true;
        }
        return false;
    }

    public AdSize getAdSize() {
        int mode = AdController.getInstance().config.mode;
        // Mode 1 gives the fixed standard banner; any other mode gives an anchored adaptive size
        // for adWidth.
        if (mode == 1) {
            return AdSize.BANNER;
        } else {
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
        }
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String toString() {
        return super.toString() + " mAdWidth: " + adWidth;
    }
}
