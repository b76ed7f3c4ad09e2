/*
 * Click handler for the recordings screen that passes any click on its view to the activity as a
 * back press.
 */
package app.listener;

import android.view.View;

import com.prisario.mix.activity.ActivityMyRecording;

public final class MyRecordingBackListener implements View.OnClickListener {
    public final ActivityMyRecording activity;

    public MyRecordingBackListener(ActivityMyRecording activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
