/*
 * Attaches an Android Visualizer to the audio session in handle and turns each FFT capture into
 * per-bin magnitudes plus a bass-weighted level. Both are stored in a shared EqualizerSettings and
 * passed, with the session id, to the listener cast to MainActivity. startEffect sets a capture
 * size near 128 bytes and asks for FFT data only, at the maximum capture rate, while stopEffect
 * disables and releases the visualizer. The same spectrum object is overwritten on every capture,
 * so a receiver that keeps it will see later values. setActive calls refresh only when the enabled
 * state actually changes.
 */
package app.audio.effect;

import android.media.audiofx.Visualizer;
import android.util.Log;

import app.base.Logger;
import com.prisario.mix.activity.MainActivity;

import java.util.Objects;

public class VisualizerEffect extends BaseEffect {
    private static final String TAG = "SystemVisualizer";
    public final Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {

        @Override // android.media.audiofx.Visualizer.OnDataCaptureListener
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int sampleRate) {
        }

        @Override // android.media.audiofx.Visualizer.OnDataCaptureListener
        public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int sampleRate) {
            // A capture is dropped while capturing is false or while no listener is set.
            if (VisualizerEffect.this.capturing) {
                if (VisualizerEffect.this.listener != null) {
                    EqualizerSettings equalizerSettings = VisualizerEffect.this.spectrum;
                    Objects.requireNonNull(equalizerSettings);
                    float f = 0.0f;
                    // With fewer than 4 bytes there are no bins to compute, so bandGains is set to
                    // null and masterGain stays 0.
                    if (bytes == null || bytes.length < 4) {
                        equalizerSettings.bandGains = null;
                    } else {
                        // Android packs n FFT bytes as the DC real value, then the Nyquist real
                        // value, then real/imaginary pairs, giving n/2+1 bins; 128 bytes therefore
                        // give 65 bins.
                        int count = (bytes.length / 2) + 1;
                        float[] bands = equalizerSettings.bandGains;
                        // The array is reallocated only when the bin count changes and is reused
                        // otherwise.
                        if (bands == null || bands.length != count) {
                            equalizerSettings.bandGains = new float[count];
                        }
                        // The DC bin comes from byte 0, scaled by 128 and floored at 0 because a
                        // signed byte can be negative.
                        equalizerSettings.bandGains[0] = Math.max(0.0f, ((float) bytes[0]) / 128.0f);
                        // magnitude of each bin from its real and imaginary byte
                        for (int i = 1; i < count - 1; i++) {
                            // 181.02 is about 128 times the square root of 2, the largest
                            // magnitude two signed bytes can give, so results stay near 0..1.
                            equalizerSettings.bandGains[i] = ((float) Math.hypot(bytes[i * 2], bytes[(i * 2) + 1])) / 181.02f;
                        }
                        // The last bin is the Nyquist value, which is stored in byte 1.
                        equalizerSettings.bandGains[count - 1] = Math.max(0.0f, ((float) bytes[1]) / 128.0f);
                        // With more than 30 bins, masterGain is half the sum of bins 2-4 and
                        // 10-12, so six full-scale bins give 3.0; shorter arrays leave it at 0.
                        if (equalizerSettings.bandGains.length > 30) {
                            f = (equalizerSettings.bandGains[2] + equalizerSettings.bandGains[3] + equalizerSettings.bandGains[4]) * 0.5f;
                            f += (equalizerSettings.bandGains[10] + equalizerSettings.bandGains[11] + equalizerSettings.bandGains[12]) * 0.5f;
                        }
                    }
                    equalizerSettings.masterGain = f;
                    ((MainActivity) VisualizerEffect.this.listener).applySpectrum(VisualizerEffect.this.sessionId, VisualizerEffect.this.spectrum);
                }
            }
        }
    };
    /**
     * Checked on every capture; while it is false, captures are ignored.
     */
    public boolean capturing;
    public final int sessionId;
    public final EqualizerSettings spectrum = new EqualizerSettings();
    public VisualizerListener listener;
    public Visualizer visualizer;

    public interface VisualizerListener {
    }

    public VisualizerEffect(int sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public boolean isNeutral() {
        // Neutral exactly when no listener is registered.
        return this.listener == null;
    }

    @Override
    public boolean startEffect() {
        if (Logger.enabled) Log.e(TAG, "startEffect :");
        try {
            this.visualizer = new Visualizer(this.handle);
            int[] captureRange = Visualizer.getCaptureSizeRange();
            // Capture size can only be changed while the visualizer is disabled, which is why it
            // is disabled first.
            this.visualizer.setEnabled(false);
            // Requests 128 bytes, clamped into the device's supported range; a range of
            // 1024..1024, for example, yields 1024.
            this.visualizer.setCaptureSize(androidx.core.math.MathUtils.clamp(128, captureRange[0], captureRange[1]));
            this.visualizer.setDataCaptureListener(this.captureListener, Visualizer.getMaxCaptureRate(), false, true);
            // Mode 0 is SCALING_MODE_NORMALIZED.
            this.visualizer.setScalingMode(0);
            this.visualizer.setEnabled(true);
            return true;
        } catch (Exception e) {
            Logger.logException(VisualizerEffect.class.getSimpleName(), e);
            stopEffect();
            return false;
        }
    }

    @Override
    public void stopEffect() {
        if (Logger.enabled) Log.e(TAG, "stopEffect :");
        Visualizer visualizer = this.visualizer;
        if (visualizer != null) {
            try {
                visualizer.setEnabled(false);
            } catch (Exception e) {
                Logger.logException(VisualizerEffect.class.getSimpleName(), e);
            }
            try {
                this.visualizer.release();
            } catch (Exception e) {
                Logger.logException(VisualizerEffect.class.getSimpleName(), e);
            }
            // Cleared even when disable or release threw, so a later start creates a new instance.
            this.visualizer = null;
        }
    }

    @Override
    public void setActive(boolean active) {
        if (Logger.enabled) {
            Log.e(TAG, "setEnable :" + active);
        }
        if (enabled != active) {
            this.enabled = active;
            refresh();
        }
    }
}
