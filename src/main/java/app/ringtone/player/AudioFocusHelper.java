/*
 * Pauses the shared PlayerManager on permanent or transient audio focus loss. Ducking and regained
 * focus are ignored.
 */
package app.ringtone.player;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio focus of the ringtone screens' players: losing focus pauses the row player.
 * One shared instance, created lazily by its users.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Not assigned in this class; its users set it on first use.
     */
    public static volatile AudioFocusHelper instance;

    public final AudioManager audioManager;

    public AudioFocusHelper(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            PlayerManager.getInstance().pause();
        }
    }
}
