/*
 * Reward ad result handler for one sampler group in the store: success marks the group pending and
 * refreshes the store list, failure offers a retry dialog.
 */
package app.listener;

import com.prisario.mix.activity.ActivitySamplerStore;
import com.prisario.mix.samples.SamplerGroup;

import app.mix.dialog.AdLoadingDialog;
import app.ui.sidepanel.RewardAdController;
import app.util.AppUtils;
import sampler.player.SamplerManager;
import ui.adapter.SamplerStoreAdapter;

import java.util.Objects;

public final class SamplerLoadListener implements RewardAdController.RewardCallback {
    public final ActivitySamplerStore store;
    public final SamplerGroup group;

    public SamplerLoadListener(ActivitySamplerStore store, SamplerGroup group) {
        this.store = store;
        this.group = group;
    }

    public final void onRewardResult(RewardAdController controller, boolean success) {
        ActivitySamplerStore host = this.store;
        SamplerGroup samplerGroup = this.group;
        Objects.requireNonNull(host);
        if (success) {
            // On success the group id goes into SamplerManager's pendingIds, then
            // AppUtils.checkAppUpdate is called with the group, and only then is the adapter state
            // refreshed.
            SamplerManager.getInstance().pendingIds.add(samplerGroup.id);
            SamplerStoreAdapter adapter = host.adapter;
            Objects.requireNonNull(adapter);
            AppUtils.checkAppUpdate(samplerGroup, null);
            adapter.refreshState();
            return;
        }
        // On failure a dialog tagged loadFailed is shown whose retry runs the reward ad again
        // through SamplerLoadFailedListener.
        AdLoadingDialog dialog = AdLoadingDialog.newInstance(false, new SamplerLoadFailedListener(host));
        dialog.show(host.getSupportFragmentManager(), "loadFailed");
    }
}
