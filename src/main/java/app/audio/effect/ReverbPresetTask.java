/*
 * Applies the current presetIndex to a reverb that already exists, and does nothing when none
 * does.
 */
package app.audio.effect;

import android.media.audiofx.PresetReverb;

import app.base.Logger;

public class ReverbPresetTask implements Runnable {
    public final ReverbEffect effect;

    public ReverbPresetTask(ReverbEffect effect) {
        this.effect = effect;
    }

    @Override
    public void run() {
        final ReverbEffect effect = this.effect;
        // Reads reverb once, so the null check and setPreset use the same instance. A bad
        // presetIndex throws inside the try and is only logged.
        final PresetReverb reverb = effect.reverb;
        if (reverb != null) {
            try {
                reverb.setPreset(ReverbEffect.presets[effect.presetIndex]);
            } catch (Exception e) {
                Logger.logException(ReverbPresetTask.class.getSimpleName(), e);
            }
        }
    }
}
