/*
 * Decodes an audio file with BASS, detects or reuses a BPM value, then samples mono levels at
 * fixed intervals. Each result is posted through the shared handler with status 1 after BPM, 2 per
 * new division group, 3 when finished and 4 on any failure. The detected BPM is cached per path,
 * so later runs skip detection. The stream is freed in every outcome.
 */
package app.spectrum;

import android.os.Handler;

import com.prisario.mix.data.AudioItem;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.helper.BassDecodeCore;
import com.un4seen.bass.helper.BassError;
import com.un4seen.bass.helper.BassInitHelper;

import java.util.Arrays;

public class SpectrumTask extends AnalysisTask {
    /**
     * A one-element buffer is reused for each mono level read.
     */
    public final float[] levelBuffer = new float[1];

    public SpectrumTask(AudioItem item, float interval, int divisions, Handler handler) {
        super(item, interval, divisions, handler);
    }

    public final void computeLevels(int stream, AnalysisMessage amsg, float[] levels, float n) {
        int lastDivision = -1;
        for (int i = 0; i < levels.length; i++) {
            // Stopping early on end of stream or cancellation leaves the remaining entries at 0.
            if (BASS.BASS_ChannelIsActive(stream) != BASS.BASS_ACTIVE_STOPPED && !this.token.isCancelled()) {
                if (BASS.BASS_ChannelGetLevelEx(stream, levelBuffer, interval, BASS.BASS_LEVEL_MONO)) {
                    // map the raw level onto a 0..1 logarithmic scale, stretching the louder part
                    float l = levelBuffer[0];
                    // Log mapping with examples: 0.1 gives 1 + (-1) = 0, and 0.5 gives about
                    // 0.699, which is then squared to about 0.489. Values at or below 0 skip the
                    // log and clamp to 0.
                    if (l > 0)
                        l = (float) (1 + Math.log10(l));
                    l = androidx.core.math.MathUtils.clamp(l, 0, 1);
                    if (l > 0.3f)
                        l *= l;
                    levels[i] = l;
                } else {
                    levels[i] = 0;
                }
                // n is the step, so with 131 levels and step 13.1, a status-2 post happens at i =
                // 0, 14, 27, and so on, which gives 10 posts.
                int division = (int) (i / n);
                if (lastDivision != division) {
                    lastDivision = division;
                    postStatus(2, amsg);
                }
            } else {
                break;
            }
        }
    }

    @Override
    public void run() {
        AnalysisMessage amsg = new AnalysisMessage(this.token);
        int stream = 0;
        try {
            // Bad parameters or a failed init go straight to the catch block, which posts status
            // 4.
            if (interval <= 0 || divisions <= 0 || !BassInitHelper.init())
                throw new IllegalArgumentException();
            stream = BassDecodeCore.createStreamFile(item.path, 0, 0, BASS.BASS_STREAM_DECODE);
            float duration = BassInitHelper.getDuration(stream);
            // If the stream reports no duration, the item's own length is used instead.
            if (duration <= 0) duration = item.length;
            if (duration <= 0) throw new IllegalStateException("The duration can't be <=0 !");
            // Duration is in ms and interval in seconds. For example, 65000 / 500 + 1 = 131
            // levels.
            int longestDivision = (int) (duration / (interval * 1000)) + 1;
            float step;
            if (divisions < longestDivision) {
                step = longestDivision / (float) divisions;
            } else {
                step = 1;
            }
            float[] levels = new float[longestDivision];
            amsg.levels = levels;
            if (!BassError.isHandleValid(stream)) {
                // A flat 0.15 array is set before failing, so the status-4 message still carries
                // levels.
                Arrays.fill(levels, 0.15f);
                throw new IllegalStateException("Failed to create stream handle.");
            }
            float loudness = LoudnessCache.getInstance().getLoudness(item.path);
            // A cached positive value skips BPM detection entirely.
            if (loudness > 0) {
                amsg.loudness = loudness;
                item.bpm = item.originalBpm = loudness;
            } else {
                int seconds = (int) (duration / 1000);
                // Detection needs at least 2 whole seconds and reads from second 10 up to second
                // 40, each capped at the length. The BPM range is packed with MAKELONG(30, 200).
                float bpm = seconds > 1 ? BASS_FX.BASS_FX_BPM_DecodeGet(stream, Math.min(seconds, 10), Math.min(seconds, 40), BASS.Utils.MAKELONG(30, 200), 65538, null, null) : 0;
                // Negative results become 0; that 0 is cached too, so later runs still detect
                // again.
                if (bpm < 0) bpm = 0;
                amsg.loudness = bpm;
                item.bpm = item.originalBpm = bpm;
                LoudnessCache.getInstance().levels.put(item.path, bpm);
            }
            postStatus(1, amsg);
            // Rewinds because BPM detection may have advanced the decode position.
            BassInitHelper.seekTo(stream, 0);
            computeLevels(stream, amsg, levels, step);
            // Status 3 is posted even when the loop stopped early.
            postStatus(3, amsg);
        } catch (Exception | OutOfMemoryError e) {
            postStatus(4, amsg);
        } finally {
            if (BassError.isHandleValid(stream))
                BASS.BASS_StreamFree(stream);
        }
    }

}
