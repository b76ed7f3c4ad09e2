/*
 * Click handler that treats any click as a back press on the audio library fragment's activity.
 */
package app.audio.library;

import android.view.View;

public final class NavigationClickListener implements View.OnClickListener {
    public final AudioLibraryFragment host;

    public NavigationClickListener(AudioLibraryFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        this.host.activity.onBackPressed();
    }
}
