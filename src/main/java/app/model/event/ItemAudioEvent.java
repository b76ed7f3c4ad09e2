/*
 * Pairs an Audio entry with an int position, both set by the constructor.
 */
package app.model.event;

import com.prisario.ringtone.entity.Audio;

public class ItemAudioEvent {

    public ItemAudioEvent(Audio audio, int position) {
        this.audio = audio;
        this.position = position;
    }

    public Audio audio;
    public int position;

}
