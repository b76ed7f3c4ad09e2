/*
 * Click handler that sends any click on its view to the auto mixer activity's back handling.
 */
package app.listener;

import android.view.View;

import com.prisario.mix.activity.ActivityAutoMixer;

public final class AutoMixerBackListener implements View.OnClickListener {
    public final ActivityAutoMixer activity;

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }

    public AutoMixerBackListener(ActivityAutoMixer activity) {
        this.activity = activity;
    }
}
