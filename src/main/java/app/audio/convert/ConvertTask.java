/*
 * Decodes an audio item through the native codec, resampled to the configured rate and channel
 * count, and writes the PCM to a WAV file. ConvertTask acts as its own listener: convert stores
 * the caller's listener in a field, and progress reports and cancellation checks are forwarded to
 * it. Progress is forwarded only when the integer percentage changes, and 100 is sent after the
 * output is flushed. Any failure or cancellation deletes the output file and surfaces as
 * CancelException. In finally, the codec handle is released if one was created, and the writer is
 * closed.
 */
package app.audio.convert;

import com.prisario.audio.AudioCodec;
import com.prisario.ringtone.entity.Audio;

import app.base.FileUtils;
import app.audio.dao.AudioUpdateDao;
import app.ringtone.player.AudioList;
import app.ringtone.WavWriter;
import app.privacy.AndroidUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 音频转码任务
 */
public class ConvertTask implements ConvertListener {
    public ConvertListener listener;
    public int lastProgress;

    @Override
    public void onProgress(Object audio, int progress) {
        ConvertListener convertListener = this.listener;
        if (convertListener != null) {
            convertListener.onProgress(audio, progress);
        }
    }

    @Override
    public boolean isCancelled() {
        ConvertListener convertListener = this.listener;
        if (convertListener != null) {
            return convertListener.isCancelled();
        }
        return false;
    }

    public void updateProgress(Object audio, long allDur, long currentDur) {
        // Percentage of expected sample frames already written; for example, 22050 of 44100 gives
        // 50. The clamp below keeps the value forwarded to the listener at 100 or less.
        int progress = (int) ((currentDur * 100.0d) / allDur);
        // The raw value is compared, so unchanged percentages cause no listener call.
        if (progress != this.lastProgress) {
            this.lastProgress = progress;
            if (this.lastProgress > 100) {
                this.lastProgress = 100;
            }
            int p = this.lastProgress;
            ConvertListener convertListener = this.listener;
            if (convertListener != null) {
                convertListener.onProgress(audio, p);
            }
        }
    }

    public void convert(Audio audio, File file, ResampleConfig audioSetting, ConvertListener<Audio> convertListener) {
        long id = 0;
        WavWriter writer = null;
        // Stored before any work, so that isCancelled and updateProgress reach this caller's
        // listener.
        this.listener = convertListener;

        try {
            // A zero handle means the codec could not be created, and it is handled like a
            // cancellation.
            id = AudioCodec.create(false);
            if (isCancelled() || id == 0) {
                throw new CancelException();
            }

            AudioCodec.setParami(id, "key_resample_sample_rate", audioSetting.sampleRate);
            AudioCodec.setParami(id, "key_resample_channels", audioSetting.channels);
            if (isCancelled() || !AudioCodec.openDecoder(id, audio.data)) {
                throw new CancelException();
            }

            // Rate and channels are read back from the opened codec and used for the WAV header.
            int sampleRate = AudioCodec.getParami(id, "key_sample_rate");
            int channels = AudioCodec.getParami(id, "key_channels");
            // Removes any existing output before the writer creates the file again.
            file.delete();
            writer = new WavWriter(new FileOutputStream(file), file.getAbsolutePath(), sampleRate, channels);
            writer.closed = false;

            int duration = AudioCodec.getParami(id, "key_duration");
            // Expected total sample frames, treating key_duration as milliseconds; for example,
            // 44100 Hz for 3000 ms gives 132300.
            long allDur = (long) ((long) sampleRate * duration / 1000.0f);

            int nbSamples = AudioCodec.getParami(id, "key_frame_size");
            // One frame of samples at two bytes each, interleaved; for example, 1024 frames with 2
            // channels gives 4096 bytes.
            int length = nbSamples * channels * 2;
            byte[] pcm = new byte[length];
            long currentDur = 0;

            // A positive return is the number of sample frames decoded. Zero ends the loop, and a
            // negative value is treated as a failure below.
            int read = AudioCodec.read(id, pcm, nbSamples);
            while (read > 0) {
                if (isCancelled()) {
                    throw new CancelException();
                }
                currentDur += read;
                updateProgress(audio, allDur, currentDur);
                // Only the decoded part of the buffer is written: read frames times channels times
                // two bytes.
                writer.write(pcm, 0, read * 2 * channels);
                read = AudioCodec.read(id, pcm, nbSamples);
            }
            if (isCancelled() || read < 0) {
                throw new CancelException();
            }

            writer.out.flush();
            ConvertListener listener = this.listener;
            if (listener != null) {
                listener.onProgress(audio, 100);
            }

            // When the decoder's duration differs from the stored one, the item, the DAO record
            // and the audio list are all updated.
            if (duration != audio.duration) {
                audio.duration = duration;
                AudioUpdateDao.getInstance().updateDuration(audio, duration);
                AudioList.getInstance().notifyDataChanged();
            }
        } catch (Exception e) {
            // Every exception, including a CancelException thrown above, removes the partial file
            // and is replaced by a new CancelException without the cause.
            file.delete();
            throw new CancelException();
        } finally {
            // If setup failed early, the writer may still be null here.
            if (id != 0) {
                AudioCodec.release(id);
            }

            AndroidUtils.closeQuietly(writer);
        }
    }
}
