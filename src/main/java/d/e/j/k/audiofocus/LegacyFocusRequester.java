/*
 * Requests focus through the pre-Oreo AudioManager call.
 */
package d.e.j.k.audiofocus;

import android.content.Context;
import android.media.AudioManager;

public class LegacyFocusRequester
        extends AudioFocusRequester {
    public LegacyFocusRequester(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        super(context, listener);
    }

    @Override
    public int requestFocus() {
        // 3 is STREAM_MUSIC and 1 is AUDIOFOCUS_GAIN; the result code is returned unchanged.
        return this.audioManager.requestAudioFocus(this.listener, 3, 1);
    }
}
