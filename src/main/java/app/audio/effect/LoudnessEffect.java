/*
 * Drives the platform LoudnessEnhancer on the session handle with a fixed target gain. Whether the
 * device offers this effect is worked out once, when the class loads, by scanning the installed
 * effect descriptors. Without it, startEffect returns false at once. isNeutral is not overridden,
 * so the effect can run whenever the handle is valid and the effect is enabled.
 */
package app.audio.effect;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.LoudnessEnhancer;

import app.base.Logger;

import java.util.UUID;

public class LoudnessEffect extends BaseEffect {

    public static final boolean supported = isSupport();
    public LoudnessEnhancer enhancer;

    /**
     * True only if some descriptor has the loudness enhancer type. A null list or an exception
     * gives false.
     */
    private static boolean isSupport() {
        UUID NXP_SW_LOUDNESS = AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER;
        if (NXP_SW_LOUDNESS != null) {
            try {
                AudioEffect.Descriptor[] descriptors = AudioEffect.queryEffects();
                if (descriptors == null)
                    return false;

                for (AudioEffect.Descriptor descriptor : descriptors) {
                    if (descriptor != null && NXP_SW_LOUDNESS.equals(descriptor.type)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean startEffect() {
        if (supported) {
            try {
                // This constructor takes only the audio session and no priority.
                enhancer = new LoudnessEnhancer(handle);
                // The target gain is in millibels, so 2500 means 25 dB.
                enhancer.setTargetGain(2500);
                enhancer.setEnabled(true);
                return true;
            } catch (Exception e) {
                Logger.logException(LoudnessEffect.class.getSimpleName(), e);
                stopEffect();
            }
        }
        return false;
    }

    @Override
    public void stopEffect() {
        if (enhancer != null) {
            try {
                enhancer.release();
            } catch (Exception e) {
                Logger.logException(LoudnessEffect.class.getSimpleName(), e);
            }
            enhancer = null;
        }
    }
}
