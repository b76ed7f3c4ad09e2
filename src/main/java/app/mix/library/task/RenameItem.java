/*
 * Describes one pending rename of a library AudioItem for a PathTarget consumer. The source is the
 * item's path, the target is the given path, and the MediaStore URI comes from the item's id.
 */
package app.mix.library.task;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.mix.data.AudioItem;

import app.storage.model.PathTarget;

/**
 * Rename of one library song: its file moves from the item's path to path.
 */
public class RenameItem implements PathTarget {
    public final AudioItem item;
    public final String path;

    public RenameItem(AudioItem item, String path) {
        this.item = item;
        this.path = path;
    }

    @Override
    public String getPath() {
        return item.path;
    }

    @Override
    public String getTargetPath() {
        return path;
    }

    /**
     * Null when the song has no MediaStore id; the operation then looks the path up.
     */
    @Override
    public Uri getUri(int baseUri) {
        // Ids of zero or below count as missing. For example, id 12 gives the external audio media
        // URI ending in /12.
        return item.id > 0 ? ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, item.id) : null;
    }
}
