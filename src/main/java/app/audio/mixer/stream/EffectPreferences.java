/*
 * Preference helper bound to the store named system_audio_effect, which every deck's effect bank
 * opens.
 */
package app.audio.mixer.stream;

import app.prefs.hook.SharedPreferenceHelper;

public class EffectPreferences extends SharedPreferenceHelper {

    public EffectPreferences() {
        super("system_audio_effect");
    }
}
