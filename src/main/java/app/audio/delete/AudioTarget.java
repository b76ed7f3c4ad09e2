/*
 * Wraps one AudioItem as a UriTarget, so storage operations can reach its file by path or by
 * content URI.
 */
package app.audio.delete;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.mix.data.AudioItem;

import app.storage.model.UriTarget;

/**
 * The file behind one library song, with its MediaStore row when the song has an id.
 */
public class AudioTarget implements UriTarget {
    public final AudioItem item;

    public AudioTarget(AudioItem item) {
        this.item = item;
    }

    @Override
    public String getPath() {
        return item.path;
    }

    /**
     * Null when the song has no MediaStore id; the file operations then look the path up.
     */
    @Override
    public Uri getUri(int baseUri) {
        // baseUri is ignored. An id of 0 or less counts as missing; for example, id 42 gives the
        // external audio content URI with 42 appended.
        return item.id > 0 ? ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, item.id) : null;
    }
}
