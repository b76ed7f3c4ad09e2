/*
 * Applies a whole set of band gains to a running DynamicsProcessing pre-equalizer and makes sure
 * the processor is enabled. It does nothing until startEffect has built both dynamics and eq.
 */
package app.audio.effect;

import android.media.audiofx.DynamicsProcessing;

import app.base.Logger;
import app.base.ToastUtils;

public final class DynamicsBandsTask implements Runnable {
    public final DynamicsEqualizerEffect equalizer;
    public final float[] gains;

    public DynamicsBandsTask(DynamicsEqualizerEffect equalizer, float[] values) {
        this.equalizer = equalizer;
        this.gains = values;
    }

    @Override
    public final void run() {
        DynamicsEqualizerEffect equalizer = this.equalizer;
        float[] gains = this.gains;
        if (equalizer.dynamics != null && equalizer.eq != null) {
            try {
                // Loops over bandValues.length and uses that index into gains, relying on
                // setBandValues having rejected arrays of any other length.
                for (int i = 0, size = equalizer.bandValues.length; i < size; i++) {
                    DynamicsProcessing.EqBand band = equalizer.eq.getBand(i);
                    if (band != null) {
                        band.setEnabled(true);
                        band.setCutoffFrequency(EqualizerEffect.bandFrequencies[i]);
                        // DynamicsProcessing band gains are in dB, so the MIN_GAIN and MAX_GAIN
                        // bounds of -15 and 15 are used unscaled.
                        band.setGain(ToastUtils.fractionToValue(EqualizerEffect.MIN_GAIN, EqualizerEffect.MAX_GAIN, gains[i]));
                        equalizer.dynamics.setPreEqBandAllChannelsTo(i, band);
                    }
                }
                // Switches the processor back on if it was disabled.
                if (!equalizer.dynamics.getEnabled()) {
                    equalizer.dynamics.setEnabled(true);
                }
            } catch (Exception e) {
                Logger.logException("DynamicsProcessingImpl", e);
            }
        }
    }
}
