/*
 * Stand-in for the BASS_FX add-on (un4seen, com.un4seen.bass.BASS_FX, native libbass_fx).
 * Called members only: BPM detection on a decoding stream of the BASS stand-in. The tempo is
 * found from the file's own samples (onset envelope and its autocorrelation). The stream it
 * reads is never freed here, whatever the flags say; its position is left at the scan's end.
 */
package com.un4seen.bass;

public class BASS_FX {
    public static final int BASS_FX_BPM_BKGRND = 1;
    public static final int BASS_FX_BPM_MULT2 = 2;
    public static final int BASS_FX_FREESOURCE = 0x10000;

    public interface BPMPROC {
        void BPMPROC(int chan, float bpm, Object user);
    }

    /** Envelope frames per second. */
    private static final int FPS = 200;

    public static float BASS_FX_BPM_DecodeGet(int chan, double startSec, double endSec, int minMaxBpm, int flags,
            BPMPROC proc, Object user) {
        BASS.Stream stream = BASS.get(chan);
        if (stream == null) {
            return -1;
        }
        if (!stream.isDecode() || startSec < 0 || endSec <= startSec) {
            BASS.error(BASS.BASS_ERROR_ILLPARAM);
            return -1;
        }
        int minBpm = BASS.Utils.LOWORD(minMaxBpm);
        int maxBpm = BASS.Utils.HIWORD(minMaxBpm);
        if (minBpm <= 0 || maxBpm <= minBpm) {
            minBpm = 29;
            maxBpm = 200;
        }
        int[] rate = new int[1];
        float[] mono = BASS.monoRange(chan, (long) (startSec * stream.rate), (long) (endSec * stream.rate), rate);
        float bpm = detect(mono, rate[0], minBpm, maxBpm);
        if (bpm <= 0) {
            BASS.error(BASS.BASS_ERROR_UNKNOWN);
            return -1;
        }
        if ((flags & BASS_FX_BPM_MULT2) != 0 && bpm < minBpm * 2) {
            bpm *= 2;
        }
        if (proc != null) {
            proc.BPMPROC(chan, bpm, user);
        }
        BASS.ok();
        return bpm;
    }

    static float detect(float[] mono, int rate, int minBpm, int maxBpm) {
        if (mono == null || rate <= 0) {
            return 0;
        }
        int hop = Math.max(1, rate / FPS);
        int frames = mono.length / hop;
        if (frames < 4) {
            return 0;
        }
        // energy per hop, then its positive difference: the onset strength
        double[] energy = new double[frames];
        for (int i = 0; i < frames; i++) {
            double sum = 0;
            for (int j = i * hop; j < (i + 1) * hop; j++) {
                sum += mono[j] * mono[j];
            }
            energy[i] = Math.sqrt(sum / hop);
        }
        double fps = (double) rate / hop;
        double[] onset = new double[frames];
        double mean = 0;
        for (int i = 1; i < frames; i++) {
            onset[i] = Math.max(0, energy[i] - energy[i - 1]);
            mean += onset[i];
        }
        mean /= frames;
        // a short triangular smoothing, so beats that fall between two frames still line up
        double[] smooth = new double[frames];
        for (int i = 0; i < frames; i++) {
            double sum = 0;
            for (int k = -2; k <= 2; k++) {
                int j = i + k;
                if (j >= 0 && j < frames) {
                    sum += (3 - Math.abs(k)) * (onset[j] - mean);
                }
            }
            smooth[i] = sum / 9;
        }
        onset = smooth;
        int minLag = Math.max(1, (int) Math.floor(60.0 * fps / maxBpm));
        int maxLag = (int) Math.ceil(60.0 * fps / minBpm);
        int lagLimit = Math.min(frames - 1, maxLag * 4);
        if (minLag >= lagLimit) {
            return 0;
        }
        double[] ac = new double[lagLimit + 2];
        for (int lag = 1; lag <= lagLimit; lag++) {
            double sum = 0;
            for (int i = lag; i < frames; i++) {
                sum += onset[i] * onset[i - lag];
            }
            ac[lag] = sum / (frames - lag);
        }
        // a beat period also repeats at its multiples, so the shortest lag that correlates
        // nearly as well as the best one is the beat
        double max = 0;
        for (int lag = minLag; lag <= Math.min(maxLag, lagLimit); lag++) {
            max = Math.max(max, ac[lag]);
        }
        if (max <= 0) {
            return 0;
        }
        int best = -1;
        for (int lag = minLag; lag <= Math.min(maxLag, lagLimit); lag++) {
            if (ac[lag] >= 0.85 * max && ac[lag] >= ac[lag - 1] && ac[lag] >= ac[lag + 1]) {
                best = lag;
                break;
            }
        }
        if (best < 0) {
            return 0;
        }
        // local maximum around the chosen lag, then parabolic refinement
        int lag = best;
        while (lag + 1 <= lagLimit && ac[lag + 1] > ac[lag]) lag++;
        while (lag - 1 >= 1 && ac[lag - 1] > ac[lag]) lag--;
        double refined = lag;
        if (lag > 1 && lag < lagLimit) {
            double a = ac[lag - 1], b = ac[lag], c = ac[lag + 1];
            double d = a - 2 * b + c;
            if (d < 0) {
                refined = lag + 0.5 * (a - c) / d;
            }
        }
        double bpm = 60.0 * fps / refined;
        if (bpm < minBpm || bpm > maxBpm) {
            bpm = 60.0 * fps / best;
        }
        return (float) (Math.round(bpm * 100) / 100.0);
    }
}
