/*
 * Implements the equalizer with the platform DynamicsProcessing instead of Equalizer, and uses
 * only its pre-equalizer stage. startEffect builds an Eq with one band per entry of bandValues,
 * wraps it in a processor on the session handle and enables it. Band changes then update that live
 * eq through runAsync. stopEffect disables and releases the processor and clears both fields, and
 * the update tasks check those fields before touching anything.
 */
package app.audio.effect;

import android.media.audiofx.DynamicsProcessing;
import android.util.Log;

import app.base.Logger;
import app.base.ToastUtils;

public class DynamicsEqualizerEffect extends EqualizerEffect {

    public DynamicsProcessing dynamics;
    public DynamicsProcessing.Eq eq;

    @Override
    public boolean startEffect() {
        try {
            int bandSize = bandValues.length;
            // Eq(inUse, enabled, bandCount): the stage is in use and enabled, with one band per
            // stored value.
            eq = new DynamicsProcessing.Eq(true, true, bandSize);
            eq.setEnabled(true);
            for (int i = 0; i < bandSize; i++) {
                DynamicsProcessing.EqBand band = eq.getBand(i);
                if (band != null) {
                    band.setEnabled(true);
                    // Band i takes its cutoff from bandFrequencies, from 60 Hz up to 14000 Hz.
                    band.setCutoffFrequency(bandFrequencies[i]);
                    band.setGain(ToastUtils.fractionToValue(MIN_GAIN, MAX_GAIN, bandValues[i]));
                }
            }
            // Builder arguments are: the frequency-resolution variant and one channel, then the
            // pre-EQ, multiband compressor and post-EQ stages, each in use with bandSize bands,
            // and finally the limiter in use.
            DynamicsProcessing.Config config = new DynamicsProcessing.Config.Builder(
                    DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION, 1, true, bandSize, true,
                    bandSize, true, bandSize, true).setPreEqAllChannelsTo(eq).build();
            // 1000 is the priority. After construction the eq is applied again to the live
            // processor.
            dynamics = new DynamicsProcessing(1000, handle, config);
            dynamics.setEnabled(true);
            dynamics.setPreEqAllChannelsTo(eq);
            return true;
        } catch (Exception e) {
            Logger.logException(DynamicsEqualizerEffect.class.getSimpleName(), e);
            stopEffect();
            return false;
        }
    }

    @Override
    public void stopEffect() {
        if (dynamics != null) {
            try {
                dynamics.setEnabled(false);
            } catch (Exception e) {
                Logger.logException(DynamicsEqualizerEffect.class.getSimpleName(), e);
            }
            try {
                dynamics.release();
            } catch (Exception e) {
                Logger.logException(getClass().getSimpleName(), e);
            } finally {
                // Cleared in finally, so a throwing release still leaves both fields null for the
                // guards in the update tasks.
                dynamics = null;
                eq = null;
            }
        }
    }

    @Override
    public void setBandGain(final int index, final float gain) {
        // Stores the value first so that a later startEffect uses it. It then refreshes, because
        // the change can make the settings neutral or not, and finally updates the live band if
        // one exists.
        bandValues[index] = gain;
        refresh();
        runAsync(new Runnable() {
            @Override
            public void run() {
                if (dynamics == null || eq == null) {
                    return;
                }
                try {
                    DynamicsProcessing.EqBand band = eq.getBand(index);
                    if (band != null) {
                        band.setEnabled(true);
                        band.setCutoffFrequency(bandFrequencies[index]);
                        band.setGain(ToastUtils.fractionToValue(MIN_GAIN, MAX_GAIN, gain));
                        // Pushes the edited band to every channel of the running processor.
                        dynamics.setPreEqBandAllChannelsTo(index, band);
                    }
                } catch (Exception e) {
                    Logger.logException(getClass().getSimpleName(), e);
                }
            }
        });
    }

    @Override
    public void setBandValues(final float[] values) {
        // A length mismatch is logged and ignored, leaving bandValues untouched.
        if (values.length != bandValues.length) {
            if (Logger.enabled) {
                Log.e("BEqualizer", "setBandValues error");
            }
            return;
        }
        System.arraycopy(values, 0, bandValues, 0, bandValues.length);
        refresh();
        // The task receives the caller's array, whose contents were just copied into bandValues.
        runAsync(new DynamicsBandsTask(this, values));
    }
}
