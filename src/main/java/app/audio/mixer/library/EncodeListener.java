/*
 * A Filter callback that puts an exported recording into the shared MusicLibrary and reports
 * whether anything was added.
 */
package app.audio.mixer.library;

import com.prisario.mix.data.AudioItem;

import app.base.Filter;
import app.core.mix.library.MusicLibrary;

/**
 * Receives an exported recording on the main thread and adds it to the library. A null item means
 * the recording was discarded or its export failed.
 */
public class EncodeListener implements Filter<AudioItem> {
    public final MusicLibrary library;
    public final long duration;

    public EncodeListener(MusicLibrary library, long duration) {
        this.library = library;
        this.duration = duration;
    }

    @Override
    public boolean accept(AudioItem item) {
        if (item == null) {
            return false;
        }
        // A zero or negative length is filled from the recording time, cast to int; for example,
        // length 0 with duration 5000 becomes 5000.
        if (item.length <= 0) {
            item.length = (int) duration;
        }
        // The contains check keeps a repeated export from adding the same item twice.
        if (!library.audioItems.contains(item)) {
            library.audioItems.add(item);
        }
        // Listeners are notified even when the item was already present.
        library.notifyAudioItemsChanged();
        return true;
    }
}
