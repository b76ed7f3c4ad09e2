/*
 * List click handler for the auto mixer screen that tells the activity's mixer to skip to the
 * clicked track.
 */
package app.listener;

import android.view.View;

import com.prisario.mix.activity.ActivityAutoMixer;
import com.prisario.mix.data.AudioItem;

import d.f.b.callback.ItemClickListener;

public final class AutoMixerItemListener implements ItemClickListener {
    public final ActivityAutoMixer activity;

    public AutoMixerItemListener(ActivityAutoMixer activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(Object treeItem, View view, int viewType) {
        // The clicked tree item must be an AudioItem; anything else throws ClassCastException.
        AudioItem music = (AudioItem) treeItem;
        this.activity.mixer.skipTo(music);
    }
}
