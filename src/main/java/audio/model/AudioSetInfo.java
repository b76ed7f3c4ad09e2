/*
 * Mutable pair of an AudioItemSet and its title string.
 */
package audio.model;

import com.prisario.mix.data.AudioItemSet;

public class AudioSetInfo {
    public AudioItemSet set;
    public String title;

    public AudioSetInfo(AudioItemSet set, String title) {
        this.set = set;
        this.title = title;
    }
}
