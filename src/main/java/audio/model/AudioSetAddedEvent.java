/*
 * Event carrying the AudioItemSet that was added.
 */
package audio.model;

import com.prisario.mix.data.AudioItemSet;

public class AudioSetAddedEvent {
    public final AudioItemSet set;

    public AudioSetAddedEvent(AudioItemSet set) {
        this.set = set;
    }
}
