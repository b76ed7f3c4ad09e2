/*
 * Mutable pair of an AudioItem and a display title, both set in the constructor.
 */
package audio.model;

import com.prisario.mix.data.AudioItem;

public class AudioItemInfo {
    public AudioItem item;
    public String title;

    public AudioItemInfo(AudioItem item, String title) {
        this.item = item;
        this.title = title;
    }
}
