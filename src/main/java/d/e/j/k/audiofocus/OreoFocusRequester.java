/*
 * Requests focus with a single AudioFocusRequest that is built on the first request and reused
 * after that.
 */
package d.e.j.k.audiofocus;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

public class OreoFocusRequester
        extends AudioFocusRequester {
    public AudioFocusRequest focusRequest;

    public OreoFocusRequester(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        super(context, listener);
    }

    @Override
    public int requestFocus() {
        AudioAttributes attributes;
        // Built only once, so every later call passes the same request object to AudioManager.
        if (this.focusRequest == null) {
            // Usage 1 is USAGE_MEDIA, content type 2 is CONTENT_TYPE_MUSIC and legacy stream 3 is
            // STREAM_MUSIC.
            attributes = new AudioAttributes.Builder().setUsage(1).setContentType(2).setLegacyStreamType(3).build();
            // Builder(1) asks for AUDIOFOCUS_GAIN; because delayed gain is accepted, the call may
            // return 2, which ConnectionChecker treats as not granted while focus arrives later
            // through the listener.
            this.focusRequest = new AudioFocusRequest.Builder(1).setAudioAttributes(attributes).setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(this.listener).build();
        }
        return this.audioManager.requestAudioFocus(this.focusRequest);
    }
}
