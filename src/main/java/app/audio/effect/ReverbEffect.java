/*
 * Wraps the platform PresetReverb and picks one of seven presets by presetIndex. Index 0 is
 * PRESET_NONE and counts as neutral.
 */
package app.audio.effect;

import android.media.audiofx.PresetReverb;

import app.base.Logger;

public class ReverbEffect extends BaseEffect {

    /**
     * presetIndex indexes this array, so it must stay within 0..6. An index outside that range
     * throws, and startEffect catches this and reports a failed start.
     */
    public static final short[] presets = new short[]{
            PresetReverb.PRESET_NONE,
            PresetReverb.PRESET_SMALLROOM,
            PresetReverb.PRESET_MEDIUMROOM,
            PresetReverb.PRESET_LARGEROOM,
            PresetReverb.PRESET_MEDIUMHALL,
            PresetReverb.PRESET_LARGEHALL,
            PresetReverb.PRESET_PLATE
    };
    public int presetIndex;
    public PresetReverb reverb;

    // the preset reverb is never switched on
    @Override
    public boolean canRun() {
        return false;
    }

    @Override
    public boolean startEffect() {
        try {
            // 1000 is the priority; handle is the audio session.
            reverb = new PresetReverb(1000, handle);
            reverb.setPreset(presets[presetIndex]);
            reverb.setEnabled(true);
            return true;
        } catch (Exception e) {
            Logger.logException(ReverbEffect.class.getSimpleName(), e);
            // Releases a partly built reverb so that the reverb field ends up null.
            stopEffect();
            return false;
        }
    }

    @Override
    public boolean isNeutral() {
        return presetIndex == 0;
    }

    @Override
    public void stopEffect() {
        if (reverb != null) {
            try {
                reverb.release();
            } catch (Exception e) {
                Logger.logException(ReverbEffect.class.getSimpleName(), e);
            }
            reverb = null;
        }
    }
}
