/*
 * Finishes one config load. It can first drop the entry's key from ConfigCache, then, unless the
 * entry is cancelled, shows the loaded sampler groups in the sampler store screen. The screen
 * changes only when a holder is set, its activity is not destroyed and has an adapter, and
 * result.status is 1.
 */
package online.torranor;

import com.prisario.mix.activity.ActivitySamplerStore;
import com.prisario.mix.samples.SamplerGroup;

import app.util.AppUtils;
import ui.adapter.SamplerStoreAdapter;
import sampler.data.SamplerGroupList;
import app.listener.SamplerStoreHolder;

import java.util.List;

public class ConfigUpdateTask implements Runnable {


    public final ConfigLoader entry;
    public final boolean removeExisting;
    public final ConfigResult result;

    public ConfigUpdateTask(ConfigLoader entry, boolean removeExisting, ConfigResult result) {
        this.entry = entry;
        this.removeExisting = removeExisting;
        this.result = result;
    }

    @Override
    public void run() {
        if (removeExisting) {
            ConfigCache.getInstance().entries.remove(entry.params.key);
        }
        // Removal comes before this check, so a cancelled entry is still dropped from the cache
        // when removeExisting is true.
        if (entry.cancelSignal.isCancelled()) {
            return;
        }
        SamplerStoreHolder holder = entry.params.remoteLoader;
        if (holder != null) {
            ActivitySamplerStore activity = holder.activity;
            if (!activity.isDestroyed() && activity.adapter != null && result.status == 1) {
                // result.data is cast to SamplerGroupList, so a result with status 1 must carry
                // that type.
                List<SamplerGroup> groups = ((SamplerGroupList) result.data).groups;
                // Inserts the default group at index 0 of the list held in result.data, which
                // changes that list as well.
                groups.add(0, AppUtils.createDefaultSamplerGroup());
                SamplerStoreAdapter adapter = activity.adapter;
                adapter.samplers = groups;
                adapter.notifyDataSetChanged();
            }
        }
    }
}
