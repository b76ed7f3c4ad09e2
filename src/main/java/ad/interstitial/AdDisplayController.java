package ad.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import ads.AdController;
import app.ads.agent.NoOpAdListener;
import app.ads.agent.BaseAd;
import app.ads.agent.SizedBaseAd;
import ad.pool.AdPool;

/**
 * A controller class to display an advertisement with a timeout mechanism.
 */
public class AdDisplayController {

    /**
     * Used by the timeout task and ad listeners; the handler runs tasks on the main looper, so
     * these fields are read and written there.
     */
    public final Activity activity;
    public AdCallback callback;
    public TimeoutRunnable pendingTask;
    public final Handler handler;
    public long timestamp;
    public boolean timedOut; // True if the ad loading process timed out

    /**
     * Initialize with an activity context.
     * @param activity The activity.
     */
    public AdDisplayController(Activity activity) {
        this.activity = activity;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final class TimeoutRunnable implements Runnable {
        public final String key;
        public final AdPool.AdLoadCallback listener;

        public TimeoutRunnable(String key, AdPool.AdLoadCallback listener) {
            this.key = key;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Set before reporting so that a later displayAd or ad close sees the flag and does
            // not call the callback a second time.
            timedOut = true;
            // Takes the request off the pool's waiting list under the same key, so an ad that
            // loads after the caller gave up is not delivered to it.
            AdController.getInstance().adStore.removeWaiter(key, listener);
            if (callback != null) callback.onResult(0);
        }
    }

    /**
     * Cancel the pending timeout and show the given ad if it is loaded;
     * otherwise report a result of 0 to the callback.
     * @param ad The ad to display.
     */
    public final void displayAd(final BaseAd ad) {
        // Removing the pending timeout first keeps it from firing while the ad is shown, which
        // would report 0 in addition to the real result.
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
        // Only a sized ad in state 2 is shown; any other ad or state reports 0 right away.
        if (ad instanceof SizedBaseAd && ad.getState() == 2) {
            ad.addListener(new NoOpAdListener() {
                @Override
                public void onAdClosed() {
                    // The result is reported on close, not on show, and carries the layout type of
                    // the closed ad.
                    if (!timedOut && callback != null) {
                        callback.onResult(((SizedBaseAd) ad).getLayoutType());
                    }
                }
            });
            if (!timedOut && callback != null) callback.onAdShowing();
            ad.show(activity);
        } else if (!timedOut && callback != null) {
            callback.onResult(0);
        }
    }
}
