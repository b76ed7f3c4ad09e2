/*
 * Releases the set-select screen's current content: the fragment in the audio container releases
 * its views against the activity's presenter, or the presenter releases directly when no fragment
 * is attached.
 */
package app.listener;

import com.prisario.mix.activity.ActivityAudioSetSelect;

import ui.base.BaseTabFragment;
import ui.base.FragmentHost;
import music.mixer.audio.effect.dj.mixer.R;

public final class AudioSetSelectRefreshTask implements Runnable {
    public final ActivityAudioSetSelect activity;

    @Override
    public final void run() {
        ActivityAudioSetSelect activity = this.activity;
        // Throws ClassCastException if a fragment of another type sits in the container.
        BaseTabFragment fragment = (BaseTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.audio_fragment_container);
        FragmentHost fragmentHost = activity.audioPresenter;
        if (fragment != null) {
            fragment.releaseViews(fragmentHost);
        } else {
            fragmentHost.release();
        }
    }

    public AudioSetSelectRefreshTask(ActivityAudioSetSelect activity) {
        this.activity = activity;
    }
}
