/*
 * An immutable event pairing the pre-rename AudioItem with its new path, so receivers can still
 * match the old path.
 */
package app.mix.event;

import com.prisario.mix.data.AudioItem;

/**
 * Posted on the library bus when a song file was renamed: the item as it was and its new path.
 */
public class AudioItemChangedEvent {
    public final AudioItem item;
    public final String path;

    public AudioItemChangedEvent(AudioItem item, String path) {
        this.item = item;
        this.path = path;
    }
}
