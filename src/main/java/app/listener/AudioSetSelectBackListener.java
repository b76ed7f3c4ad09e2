/*
 * Click handler that routes any click to the set-select activity's back handling, behaving like
 * the system back key.
 */
package app.listener;

import android.view.View;

import com.prisario.mix.activity.ActivityAudioSetSelect;

public final class AudioSetSelectBackListener implements View.OnClickListener {
    public final ActivityAudioSetSelect activity;

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }

    public AudioSetSelectBackListener(ActivityAudioSetSelect activity) {
        this.activity = activity;
    }
}
