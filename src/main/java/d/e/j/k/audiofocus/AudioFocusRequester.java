/*
 * Base for focus requesters. It holds the AudioManager and the change listener, and below Android
 * 12 (S) it creates a TelephonyStateHelper that reports call state to the same listener.
 * Subclasses supply the platform request call.
 */
package d.e.j.k.audiofocus;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public abstract class AudioFocusRequester {
    public final AudioManager audioManager;
    public boolean focusRequested;
    public final AudioManager.OnAudioFocusChangeListener listener;
    public final TelephonyStateHelper telephoneHelper;

    public AudioFocusRequester(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
        // On S and above telephoneHelper stays null, which makes ConnectionChecker skip call
        // watching.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            this.telephoneHelper = null;
        } else {
            this.telephoneHelper = new TelephonyStateHelper(context, listener);
        }
    }

    /**
     * Returns the AudioManager result code; ConnectionChecker counts only 1 as granted.
     */
    public abstract int requestFocus();
}
