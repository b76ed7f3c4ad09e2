/*
 * Click handler that opens the audio item picker for the list fragment's item set, passing whether
 * the activity is in landscape.
 */
package app.audio.library;

import android.view.View;

import com.prisario.base.activity.BActivity;
import com.prisario.mix.activity.ActivityAudioItemSelect;
import com.prisario.mix.base.BaseDJMusicActivity;

public final class EmptyRetryListener implements View.OnClickListener {
    public final AudioListFragment host;

    public EmptyRetryListener(AudioListFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        AudioListFragment host = this.host;
        BActivity activity = host.activity;
        // The cast assumes the host activity is a BaseDJMusicActivity; any other activity type
        // throws ClassCastException here.
        ActivityAudioItemSelect.start(activity, host.itemSet, ((BaseDJMusicActivity) activity).isLandscape());
    }
}
