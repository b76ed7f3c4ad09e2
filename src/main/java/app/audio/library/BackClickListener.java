/*
 * Click handler that forwards any click to the audio list fragment's activity as a back press.
 */
package app.audio.library;

import android.view.View;

public final class BackClickListener implements View.OnClickListener {
    public final AudioListFragment host;

    public BackClickListener(AudioListFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        this.host.activity.onBackPressed();
    }
}
