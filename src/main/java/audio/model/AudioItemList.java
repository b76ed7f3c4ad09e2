/*
 * Holds a list of audio items, stored exactly as passed in.
 */
package audio.model;

import com.prisario.mix.data.AudioItem;

import java.util.List;

public class AudioItemList {
    public final List<AudioItem> items;

    public AudioItemList(List<AudioItem> items) {
        this.items = items;
    }
}
