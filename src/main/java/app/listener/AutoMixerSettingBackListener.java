/*
 * Click handler for the auto mixer settings screen that treats a click on any view it is set on as
 * a back press.
 */
package app.listener;

import android.view.View;

import com.prisario.mix.activity.ActivityAutoMixerSetting;

public final class AutoMixerSettingBackListener implements View.OnClickListener {
    public final ActivityAutoMixerSetting activity;

    public AutoMixerSettingBackListener(ActivityAutoMixerSetting activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
