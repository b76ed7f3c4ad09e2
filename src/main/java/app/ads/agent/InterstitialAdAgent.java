/*
 * Loads and shows an AdMob interstitial for BaseAd. The load callback stores the ad before
 * forwarding success to BaseAd's listener. showAd attaches a full-screen callback that reports
 * display as opened and both dismissal and failure to show as closed. Unlike the app open agent,
 * it leaves AdManager.showingFullScreen untouched.
 */
package app.ads.agent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import ad.request.state.AdManager;
import app.base.Logger;

public class InterstitialAdAgent extends BaseAd {
    public InterstitialAd interstitialAd;

    public InterstitialAdAgent(Context context, String groupName, String admobId, int admobIdIndex, int priority) {
        super(context, groupName, admobId, admobIdIndex, priority);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void clearAd() {
        if (interstitialAd != null) {
            // The callback is detached first so a dropped ad reports nothing further.
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAd = null;
        }
    }

    @Override
    public void loadAd(String admobId) {
        InterstitialAd.load(context, admobId, AdManager.buildRequest(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        // Stored before the listener call so anything reacting to the load result
                        // already finds the ad.
                        interstitialAd = ad;
                        listener.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        listener.onAdFailedToLoad(loadAdError);
                    }
                });
        if (Logger.enabled)
            Log.v("InterstitalAdAgent", new StringBuilder().append("loadAdByOrder:").append(toString()).toString());
    }

    @Override
    public boolean showAd(Activity activity) {
        if (interstitialAd != null && activity != null) {
            // The callback is installed before show so no full-screen event comes before it is in
            // place.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    listener.onAdClosed();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    // A failed show counts as a close, which sets state 6 and releases the agent.
                    listener.onAdClosed();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    listener.onAdOpened();
                }
            });
            interstitialAd.show(activity);
            // Counted when show is called, whether or not the ad then displays.
            AdManager.interstitialShowCount++;
            return true;
        }
        return false;
    }
}
