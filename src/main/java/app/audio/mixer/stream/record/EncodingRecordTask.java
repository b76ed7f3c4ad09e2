/*
 * Runs one recording session on its own thread. It gets an AudioRecord from the owning
 * MicRecorder, then creates and configures a native encoder that writes to a new file under the
 * record folder. It drives processLoop until a stop or cancel. When the loop returns, it flushes
 * and closes the encoder, then reports either the file path with its duration or null. Any
 * exception goes to the callback's onError, and the finally block releases the encoder and the
 * AudioRecord in every case.
 */
package app.audio.mixer.stream.record;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.prisario.audio.AudioCodec;

import app.misc.RecordPreferences;
import app.base.Logger;
import lib.media.format.FileExtensions;

public class EncodingRecordTask extends RecordTask<EncodingRecordTask.RecordBuffer> {

    public MicRecorder recorder;

    public EncodingRecordTask(MicRecorder recorder) {
        super(44100, 2);
        this.recorder = recorder;
    }

    @Override
    public void run() {
        AudioRecord recordTask = null;
        long encoder = 0L;
        try {
            if (callback != null) callback.onStart();
            int channelMask = channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
            int minBytes = AudioRecord.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
            // The recorder may be a subclass that builds the AudioRecord from another source; a
            // failure there ends up in onError.
            recordTask = recorder.createAudioRecord(minBytes, channelMask);
            recordTask.startRecording();
            int encType = RecordPreferences.getInstance().getRecordFormat();
            // Maps preference 0 to 1 and any other value to 2; the same code picks both the file
            // extension and the encoder mode.
            encType = encType == 0 ? 1 : 2;
            String output = createOutputPath("." + FileExtensions.getExtension(encType));
            encoder = AudioCodec.create(true);
            // A zero handle means creation failed, and every later codec call needs a valid
            // handle.
            if (encoder == 0L) throw new IllegalStateException("Can't create");
            AudioCodec.setParami(encoder, "key_sample_rate", sampleRate);
            AudioCodec.setParami(encoder, "key_bit_rate", 128_000);
            AudioCodec.setParami(encoder, "key_channels", channelCount);
            if (!AudioCodec.openEncoder(encoder, output, encType == 1 ? 1 : 2)) {
                throw new IllegalStateException();
            }
            int frameSize = AudioCodec.getParami(encoder, "key_frame_size");
            // Holds one encoder frame of 16-bit samples for each channel; for example, a reported
            // frame size of 1152 in stereo gives 4608 bytes.
            byte[] buffer = new byte[2 * frameSize * channelCount];

            recordedMillis = 0;
            processLoop(new RecordBuffer(recordTask, encoder, buffer));
            AudioCodec.flush(encoder);

            AudioCodec.close(encoder);
            // stopRequested means the user stopped and the file is kept; otherwise the loop ended
            // through aborted, and a null path tells listeners there is no file.
            if (stopRequested) {
                onFinished(output, recordedMillis);
            } else {
                onFinished(null, 0);
            }
        } catch (Exception e) {
            if (callback != null) callback.onError(e);
        } finally {
            // Runs after close as well, so the native handle is freed on both the success and the
            // error paths.
            if (encoder != 0L) AudioCodec.release(encoder);
            if (recordTask != null) {
                try {
                    recordTask.stop();
                } catch (Exception e) {
                    Logger.logException(EncodingRecordTask.class.getSimpleName(), e);
                }
                try {
                    recordTask.release();
                } catch (Exception e) {
                    Logger.logException(EncodingRecordTask.class.getSimpleName(), e);
                }
            }
        }
    }

    /**
     * Bundles the objects of one run so processLoop can read them on each pass.
     */
    public static class RecordBuffer {
        public AudioRecord audioRecord;
        public long codecHandle;
        public byte[] buffer;

        public RecordBuffer(AudioRecord audioRecord, long handle, byte[] buffer) {
            this.audioRecord = audioRecord;
            this.codecHandle = handle;
            this.buffer = buffer;
        }
    }
}
