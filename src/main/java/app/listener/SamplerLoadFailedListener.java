/*
 * Retry handler for the sampler store's ad loading dialog that shows the reward ad again with the
 * helper's stored callback.
 */
package app.listener;

import com.prisario.mix.activity.ActivitySamplerStore;

import app.mix.dialog.AdLoadingDialog;
import app.ui.sidepanel.RewardAdController;

public final class SamplerLoadFailedListener implements AdLoadingDialog.RetryListener {
    public final ActivitySamplerStore store;

    public SamplerLoadFailedListener(ActivitySamplerStore store) {
        this.store = store;
    }

    @Override
    public final void onRetry() {
        RewardAdController helper = this.store.samplerHelper;
        RewardAdController.RewardCallback callback = helper.callback;
        // With no stored callback, retrying does nothing and no ad is requested.
        if (callback != null) {
            helper.showRewardAd(callback);
        }
    }
}
