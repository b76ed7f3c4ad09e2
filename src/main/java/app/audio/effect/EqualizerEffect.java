/*
 * Holds five band settings and applies them through the platform Equalizer on the effect's session
 * handle. Each band value is stored in bandValues, starting at 0.5, and fractionToValue converts
 * it into a band level. setBandGain and setBandValues store the new values first, then refresh so
 * the effect starts or stops as neutrality changes, then push the levels to a running equalizer.
 * The effect counts as neutral, and so stays off, when every band converts to 0.
 */
package app.audio.effect;

import android.media.audiofx.Equalizer;
import android.util.Log;

import app.base.Logger;
import app.base.ToastUtils;

import java.util.Arrays;

public class EqualizerEffect extends BaseEffect {

    /**
     * Band frequencies in Hz, used as cutoffs by the DynamicsProcessing subclass. Their count of
     * five sets the size of bandValues.
     */
    public static final int[] bandFrequencies = new int[]{60, 230, 910, 3600, 14000};

    public static final int MAX_GAIN = 15;
    public static final int MIN_GAIN = -15;
    /**
     * Equalizer band levels are in millibels, so the dB bounds are multiplied by 100 and become
     * -1500 and 1500.
     */
    private static final int SCALE_GAIN = 100;

    public final float[] bandValues = new float[bandFrequencies.length];

    public Equalizer equalizer;

    public EqualizerEffect() {
        Arrays.fill(bandValues, 0.5f);
    }

    @Override
    public boolean isNeutral() {
        for (int i = 0; i < bandValues.length; i++) {
            // Uses the dB bounds; any band that converts to a non-zero value makes the effect
            // active.
            if (ToastUtils.fractionToValue(MIN_GAIN, MAX_GAIN, bandValues[i]) != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean startEffect() {
        try {
            // 1000 is the priority; handle is the audio session.
            equalizer = new Equalizer(1000, handle);
            for (int i = 0; i < bandValues.length; i++) {
                // Band i gets its level within -1500..1500 mB.
                equalizer.setBandLevel((short) i, (short) ToastUtils.fractionToValue(MIN_GAIN * SCALE_GAIN, MAX_GAIN * SCALE_GAIN, bandValues[i]));
            }
            equalizer.setEnabled(true);
            return true;
        } catch (Exception e) {
            Logger.logException(getClass().getSimpleName(), e);
            // Releases a partly built equalizer so that the equalizer field ends up null.
            stopEffect();
            return false;
        }
    }

    @Override
    public void stopEffect() {
        if (equalizer != null) {
            try {
                equalizer.release();
            } catch (Exception e) {
                Logger.logException(getClass().getSimpleName(), e);
            }
            equalizer = null;
        }
    }

    public void setBandGain(final int index, final float gain) {
        // An index outside 0..4 throws here, before anything changes. The refresh comes next
        // because this band alone can switch the settings between neutral and active.
        bandValues[index] = gain;
        refresh();
        runAsync(new Runnable() {
            @Override
            public void run() {
                if (equalizer != null) {
                    try {
                        equalizer.setBandLevel((short) index, (short) ToastUtils.fractionToValue(MIN_GAIN * SCALE_GAIN, MAX_GAIN * SCALE_GAIN, gain));
                    } catch (Exception e) {
                        Logger.logException(getClass().getSimpleName(), e);
                    }
                }
            }
        });
    }

    public void setBandValues(final float[] values) {
        // Arrays of any other length are logged and ignored.
        if (values.length != bandValues.length) {
            if (Logger.enabled) {
                Log.e("BEqualizer", "setBandValues error");
            }
            return;
        }
        System.arraycopy(values, 0, bandValues, 0, bandValues.length);
        refresh();
        runAsync(new Runnable() {
            @Override
            public void run() {
                if (equalizer != null) {
                    try {
                        // Reads the caller's array, which holds the same values just copied into
                        // bandValues.
                        for (int i = 0; i < values.length; i++) {
                            equalizer.setBandLevel((short) i, (short) ToastUtils.fractionToValue(MIN_GAIN * SCALE_GAIN, MAX_GAIN * SCALE_GAIN, values[i]));
                        }
                    } catch (Exception e) {
                        Logger.logException(getClass().getSimpleName(), e);
                    }
                }
            }
        });
    }
}
