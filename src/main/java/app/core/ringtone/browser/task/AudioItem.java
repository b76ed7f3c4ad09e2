/*
 * Adapts a ringtone Audio to UriTarget: the path is the audio's data field, and the Uri is built
 * from its MediaStore id.
 */
package app.core.ringtone.browser.task;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.ringtone.entity.Audio;

import app.storage.model.UriTarget;

/**
 * The file behind one ringtone-side audio, with its MediaStore row when the audio has one.
 */
public class AudioItem implements UriTarget {
    public final Audio audio;

    public AudioItem(Audio audio) {
        this.audio = audio;
    }

    @Override
    public String getPath() {
        return audio.data;
    }

    /**
     * Null when the audio has no MediaStore id (a render not yet scanned); the file operations
     * then look the path up.
     */
    @Override
    public Uri getUri(int baseUri) {
        // Example: id 42 gives the external audio Uri ending in /42. CutDispatcher.createAudio
        // sets id -1, which gives null. The baseUri argument is not used.
        return audio.id > 0 ? ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio.id) : null;
    }
}
