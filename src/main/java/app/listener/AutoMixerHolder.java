/*
 * Holds a final reference to an ActivityAutoMixer and has no behaviour of its own.
 */
package app.listener;

import com.prisario.mix.activity.ActivityAutoMixer;

public final class AutoMixerHolder {
    public final ActivityAutoMixer activity;

    public AutoMixerHolder(ActivityAutoMixer activity) {
        this.activity = activity;
    }

}
