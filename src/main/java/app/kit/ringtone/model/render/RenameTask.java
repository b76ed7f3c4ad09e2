/*
 * Describes one pending file rename of an Audio for a PathTarget consumer. The source path is the
 * audio's data field, the target is the path given at construction, and a MediaStore URI is built
 * from the audio's id when it has one.
 */
package app.kit.ringtone.model.render;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.ringtone.entity.Audio;

import app.storage.model.PathTarget;

/**
 * Rename of one ringtone-side audio: its file moves from the audio's path to path.
 */
public class RenameTask implements PathTarget {
    public final Audio audio;
    public final String path;

    public RenameTask(Audio audio, String path) {
        this.audio = audio;
        this.path = path;
    }

    @Override
    public String getPath() {
        return audio.data;
    }

    @Override
    public String getTargetPath() {
        return path;
    }

    /**
     * Null when the audio has no MediaStore id; the operation then looks the path up.
     */
    @Override
    public Uri getUri(int baseUri) {
        // Ids of zero or below count as missing. For example, id 57 gives the external audio media
        // URI ending in /57.
        return audio.id > 0 ? ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio.id) : null;
    }
}
