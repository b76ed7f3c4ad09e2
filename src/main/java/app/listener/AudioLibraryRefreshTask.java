/*
 * Releases the library screen's current content: the fragment in the audio container releases its
 * views against the activity's controller, or the controller releases directly when no fragment is
 * attached.
 */
package app.listener;

import com.prisario.mix.activity.ActivityAudioLibrary;

import ui.base.BaseTabFragment;
import ui.base.FragmentHost;
import music.mixer.audio.effect.dj.mixer.R;

public final class AudioLibraryRefreshTask implements Runnable {
    public final ActivityAudioLibrary activity;

    @Override
    public final void run() {
        ActivityAudioLibrary activity = this.activity;
        // Throws ClassCastException if a fragment of another type sits in the container.
        BaseTabFragment fragment = (BaseTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.audio_fragment_container);
        FragmentHost fragmentHost = activity.controller;
        if (fragment != null) {
            fragment.releaseViews(fragmentHost);
        } else {
            fragmentHost.release();
        }
    }

    public AudioLibraryRefreshTask(ActivityAudioLibrary activity) {
        this.activity = activity;
    }
}
