/*
 * Event holding an AudioItem and an AudioItemSet, both final and set once in the constructor.
 */
package audio.model;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

public class GenreChangedEvent {

    public final AudioItem item;
    public final AudioItemSet set;

    public GenreChangedEvent(AudioItem item, AudioItemSet audioSet) {
        this.item = item;
        this.set = audioSet;
    }
}
