/*
 * Loads and shows a Google Mobile Ads rewarded ad, reporting load, open and close events to the
 * listener inherited from SizedBaseAd. loadAd keeps the loaded ad in rewardedAd. showAd attaches
 * full-screen callbacks, then shows the ad. While it shows, showState moves to 1 on display and to
 * 2 once the reward is earned. getLayoutType returns showState, so callers can see how far the
 * last show got.
 */
package app.ads.agent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import ad.request.state.AdManager;
import app.base.Logger;
import app.support.text.util.MathUtil;

/**
 * Agent for full-screen rewarded ads. It keeps the loaded ad until clearAd() and records in
 * showState how far the last show got.
 */
public class RewardAdAgent extends SizedBaseAd {

    /**
     * Null until a load succeeds, and set back to null by clearAd.
     */
    public RewardedAd rewardedAd;

    public RewardAdAgent(Context context, String adUnitId, String adUnitName, int type, int index) {
        super(context, adUnitId, adUnitName, type, index);
    }

    @Override
    public int getType() {
        // Type code 5 for rewarded ads; RewardInterstitialAgent uses 7.
        return 5;
    }

    @Override
    public void loadAd(String adUnitId) {
        // The callbacks run asynchronously after this returns, so the log line below fires before
        // any result arrives.
        RewardedAd.load(context, adUnitId, AdManager.buildRequest(), new RewardedAdLoadCallback() {
            @Override public void onAdLoaded(RewardedAd ad) {
                super.onAdLoaded(ad);
                // The ad is stored before the listener hears of it, so a showAd call from inside
                // onAdLoaded finds it.
                rewardedAd = ad;
                listener.onAdLoaded();
            }
            @Override public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                listener.onAdFailedToLoad(loadAdError);
            }
        });
        if (Logger.enabled) Log.v("RewardAdAgent", MathUtil.startBuilder("loadAdByOrder:").append(toString()).toString());
    }

    @Override public int getLayoutType() {
        // Returns the show progress rather than a layout id: 0, 1 or 2 as listed below.
        return showState;
    }

    // 0 = not shown, 1 = shown, 2 = reward earned
    public int showState = 0;
    @Override
    public void clearAd() {
        if (null != rewardedAd) {
            // Detaching the callback first keeps a dropped ad from sending further events to this
            // agent's listener.
            rewardedAd.setFullScreenContentCallback(null);
            rewardedAd = null;
        }
    }

    @Override
    public boolean showAd(final Activity activity) {
        if (Logger.enabled) Log.e("RewardAdAgent", "showAd:11111");
        // Returns false with no side effects when no ad is loaded or the activity is null.
        if (null != rewardedAd && null != activity) {
            if (Logger.enabled) Log.e("RewardAdAgent", "showAd:2222");
            // Set before show so the first display event is not missed.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    showState = 1;
                    listener.onAdOpened();
                }
                @Override public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // Normal dismissal and a failed show both report onAdClosed, so listeners
                    // cannot tell them apart by this call alone.
                    listener.onAdClosed();
                }
                @Override public void onAdFailedToShowFullScreenContent(AdError e) {
                    super.onAdFailedToShowFullScreenContent(e);
                    listener.onAdClosed();
                }
            });
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    if (Logger.enabled) Log.e("RewardAdAgent", "onUserEarnedReward:");
                    // Reward overrides the earlier value 1; for example a fully watched ad ends at
                    // 2, while one closed early stays at 1.
                    showState = 2;
                }
            });
            return true;
        }
        return false;
    }
}
