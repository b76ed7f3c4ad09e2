/*
 * Holds a final reference to an ActivitySamplerStore and has no behaviour of its own.
 */
package app.listener;

import com.prisario.mix.activity.ActivitySamplerStore;

public final class SamplerStoreHolder {
    public final ActivitySamplerStore activity;

    public SamplerStoreHolder(ActivitySamplerStore activity) {
        this.activity = activity;
    }

}
