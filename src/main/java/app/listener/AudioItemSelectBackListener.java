/*
 * Click handler that routes any click to the item-select activity's back handling, behaving like
 * the system back key.
 */
package app.listener;

import android.view.View;

import com.prisario.mix.activity.ActivityAudioItemSelect;

public final class AudioItemSelectBackListener implements View.OnClickListener {
    public final ActivityAudioItemSelect activity;

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }

    public AudioItemSelectBackListener(ActivityAudioItemSelect activity) {
        this.activity = activity;
    }
}
