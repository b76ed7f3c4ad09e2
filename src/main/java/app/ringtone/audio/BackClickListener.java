/*
 * Forwards a click on any view it is set on to the activity's back handling, as if back had been
 * pressed.
 */
package app.ringtone.audio;

import android.view.View;

import com.prisario.ringtone.activity.AudioOutputActivity;

public final class BackClickListener implements View.OnClickListener {
    public final AudioOutputActivity activity;

    public BackClickListener(AudioOutputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
