/*
 * Adapts the KeyExtractor shape to build a LegacyAccessChecker over an AudioTarget for each song.
 */
package app.audio.delete;

import com.prisario.mix.data.AudioItem;

import app.base.KeyExtractor;
import app.storage.op.LegacyAccessChecker;

/**
 * Turns a library song into the delete operation on its file.
 */
public final class PathMapper implements KeyExtractor {
    /**
     * Stateless, so one shared instance serves all callers.
     */
    public static final PathMapper INSTANCE = new PathMapper();

    @Override
    public Object extract(Object object) {
        // A ClassCastException is thrown for anything that is not an AudioItem.
        return new LegacyAccessChecker<>(new AudioTarget((AudioItem) object));
    }
}
