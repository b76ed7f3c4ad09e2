/*
 * Carries the newly selected group that SamplerManager.setGroup posts on MusicLibrary.
 */
package sampler.player;

import com.prisario.mix.samples.SamplerGroup;

public class SamplerGroupEvent {
    public final SamplerGroup group;

    public SamplerGroupEvent(int state, SamplerGroup group) {
        this.group = group;
    }
}
