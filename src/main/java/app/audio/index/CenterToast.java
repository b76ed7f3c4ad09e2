/*
 * Shows an inflated overlay in the activity's content frame and removes it on a timer. The shown
 * flag tracks whether the view is attached, so callers add it only while shown is false.
 */
package app.audio.index;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.base.MainHandler;

import music.mixer.audio.effect.dj.mixer.R;

public class CenterToast {
    public ViewGroup container;
    public View view;
    public boolean shown = false;
    public Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            try {
                container.removeView(view);
                shown = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void resetTimer() {
        MainHandler.getInstance().handler.removeCallbacks(hideTask);
        // Removing before posting keeps a single pending hide, so the overlay goes 1000 ms after
        // the last call.
        MainHandler.getInstance().handler.postDelayed(hideTask, 1000L);
    }

    public CenterToast(Activity activity) {
        container = activity.findViewById(android.R.id.content);
        view = activity.getLayoutInflater().inflate(R.layout.layout_center_toast, null);
    }
}
