/*
 * Loads and shows a Google Mobile Ads rewarded interstitial ad, reporting load, open and close
 * events to the listener inherited from SizedBaseAd. loadAd stores the loaded ad in
 * rewardedInterstitialAd. showAd attaches full-screen callbacks, then shows it. showState records
 * how far the last show got, and getLayoutType returns it. clearAd detaches callbacks and drops
 * the ad. The flow matches RewardAdAgent apart from the ad class and the type code.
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
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import ad.request.state.AdManager;
import app.base.Logger;
import app.support.text.util.MathUtil;

public class RewardInterstitialAgent extends SizedBaseAd {

    /**
     * Null until a load succeeds, and set back to null by clearAd.
     */
    public RewardedInterstitialAd rewardedInterstitialAd;
    public RewardInterstitialAgent(Context context, String adUnitId, String adUnitName, int type, int index) {
        super(context, adUnitId, adUnitName, type, index);
    }

    @Override public int getType() {
        // Type code 7 identifies rewarded interstitial ads; RewardAdAgent uses 5.
        return 7;
    }
    @Override
    public void loadAd(String adUnitId) {
        // Loading is asynchronous; one of the two callbacks below later reports success or failure
        // to the listener.
        RewardedInterstitialAd.load(context, adUnitId, AdManager.buildRequest(), new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {
                super.onAdLoaded(ad);
                // The ad is stored before the listener is told, so showAd works from within
                // onAdLoaded.
                rewardedInterstitialAd = ad;
                listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                listener.onAdFailedToLoad(loadAdError);
            }
        });
        if (Logger.enabled) Log.v("RewardAdAgent", MathUtil.startBuilder("loadAdByOrder:").append(toString()).toString());
    }

    @Override public int getLayoutType() {
        // Reports show progress, not a layout: 0 before any display, 1 once shown, 2 after the
        // reward.
        return showState;
    }

    // 0 = not shown, 1 = shown, 2 = reward earned
    public int showState = 0;
    @Override
    public void clearAd() {
        if (null != rewardedInterstitialAd) {
            // Removing the callback before dropping the reference stops any later events from this
            // ad reaching the listener.
            rewardedInterstitialAd.setFullScreenContentCallback(null);
            rewardedInterstitialAd = null;
        }
    }

    @Override
    public boolean showAd(final Activity activity) {
        if (Logger.enabled) Log.e("RewardAdAgent", "showAd:11111");
        // Without a loaded ad or an activity, nothing is shown and false is returned.
        if (null != rewardedInterstitialAd && null != activity) {
            if (Logger.enabled) Log.e("RewardAdAgent", "showAd:2222");
            // The callback must be in place before show, or the display event that sets showState
            // to 1 could be lost.
            rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    showState = 1;
                    listener.onAdOpened();
                }
                @Override public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // Dismissal and a failed show both end in onAdClosed, so the listener's close
                    // handling runs in either case.
                    listener.onAdClosed();
                }
                @Override public void onAdFailedToShowFullScreenContent(AdError e) {
                    super.onAdFailedToShowFullScreenContent(e);
                    listener.onAdClosed();
                }
            });
            rewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    if (Logger.enabled) Log.e("RewardAdAgent", "onUserEarnedReward:");
                    // Reaching 2 means the reward was earned; an ad closed before the reward stays
                    // at 1.
                    showState = 2;
                }
            });
            return true;
        }
        return false;
    }
}
