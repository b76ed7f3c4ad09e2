/*
 * Click handler for the sampler store screen that passes any click on its view to the activity as
 * a back press.
 */
package app.listener;

import android.view.View;

import com.prisario.mix.activity.ActivitySamplerStore;

public final class SamplerStoreBackListener implements View.OnClickListener {
    public final ActivitySamplerStore activity;

    public SamplerStoreBackListener(ActivitySamplerStore activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
