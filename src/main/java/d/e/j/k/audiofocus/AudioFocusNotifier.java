/*
 * Wraps one focus-change value as a CallbackList action; each listener the action is applied to is
 * cast and handed that value.
 */
package d.e.j.k.audiofocus;

import android.media.AudioManager;

import app.audio.system.CallbackList;

public final class AudioFocusNotifier implements CallbackList.Action {
    public final int focusChange;

    @Override
    public final void accept(Object t) {
        ((AudioManager.OnAudioFocusChangeListener) t).onAudioFocusChange(focusChange);
    }

    public AudioFocusNotifier(int n) {
        this.focusChange = n;
    }
}
