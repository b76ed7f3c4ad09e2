/*
 * Shows a rewarded video ad and reports the outcome to a callback. showRewardAd stores the
 * callback and schedules a loading dialog 300 ms later on the main handler. It then posts a
 * TimeoutRunnable 5000 ms out and asks the ad pool for the reward video, passing that runnable's
 * listener. hideLoading cancels the pending dialog post and dismisses the dialog tagged loading if
 * it is already showing.
 */
package app.ui.sidepanel;

import androidx.fragment.app.Fragment;

import com.prisario.mix.base.BaseActivity;

import ads.AdController;
import ad.interstitial.AdCallback;
import ad.interstitial.AdDisplayController;
import ad.pool.AdPool;
import app.base.MainHandler;
import app.listener.SamplerLoadListener;
import app.mix.dialog.AdLoadingDialog;

public class RewardAdController {
    public final BaseActivity activity;
    /**
     * It is cast to SamplerLoadListener when a result arrives, so it must implement that
     * interface.
     */
    public RewardCallback callback;

    /**
     * Posted with a delay and cancelled by hideLoading, so a fast result never shows it.
     */
    public final Runnable showLoadingDialog = new Runnable() {
        @Override
        public void run() {
            AdLoadingDialog.newInstance(true, null).show(activity.getSupportFragmentManager(), "loading");
        }
    };

    public final MainHandler handlerHolder;

    public interface RewardCallback {
    }

    public RewardAdController(BaseActivity activity) {
        this.activity = activity;
        handlerHolder = MainHandler.getInstance();
    }

    public void hideLoading() {
        handlerHolder.handler.removeCallbacks(showLoadingDialog);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("loading");
        if (fragment instanceof AdLoadingDialog) {
            ((AdLoadingDialog) fragment).dismissAllowingStateLoss();
        }
    }

    public void showRewardAd(RewardCallback callback) {
        this.callback = callback;
        handlerHolder.handler.removeCallbacks(showLoadingDialog);
        // show the loading dialog only if the ad takes longer than 300 ms
        handlerHolder.handler.postDelayed(showLoadingDialog, 300L);
        BaseActivity activity = this.activity;
        AdCallback adCallback = new AdCallback() {
            // Result 0 hides the dialog and reports false, and 1 hides it and reports true. Result
            // 2 reports true and leaves the dialog alone, and any other code is ignored.
            public void onResult(int n) {
                if (n == 1) {
                    hideLoading();
                } else if (n == 0) {
                    hideLoading();
                    ((SamplerLoadListener) callback).onRewardResult(RewardAdController.this, false);
                    return;
                } else if (n != 2) {
                    return;
                }
                ((SamplerLoadListener) callback).onRewardResult(RewardAdController.this, true);
            }

            @Override
            public void onAdShowing() {
            }
        };

        AdController instance = AdController.getInstance();
        AdDisplayController displayController = new AdDisplayController(activity);
        // Delay in ms used when posting the TimeoutRunnable.
        displayController.timestamp = 5000L;
        displayController.callback = adCallback;
        AdPool adPool = instance.adStore;
        if (displayController.pendingTask != null) {
            displayController.handler.removeCallbacks(displayController.pendingTask);
            displayController.pendingTask = null;
        }
        displayController.pendingTask = displayController.new TimeoutRunnable("ADMOB_VIDEO_REWARD", displayController::displayAd);
        displayController.handler.postDelayed(displayController.pendingTask, displayController.timestamp);
        adPool.acquire("ADMOB_VIDEO_REWARD", false, false, displayController.pendingTask.listener);
    }
}
