/*
 * Re-applies immersive sticky fullscreen with hidden navigation whenever the reported visibility
 * has the bit with value 4 cleared.
 */
package app.misc;

import android.view.View;

public class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {

    public final View view;
    public SystemUiListener(View view) {
        this.view = view;
    }

    @Override public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & 4) == 0)
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
