/*
 * Runs the capture loop of a recording thread. The loop waits on pauseLock while paused, then
 * reads 16-bit PCM from the AudioRecord in the params into a shared buffer. For each read it adds
 * the elapsed time and reports progress, applies the gain if one is set, and passes the frames to
 * the native encoder. It repeats until stopRequested or aborted is seen after a wait. resume
 * clears paused and wakes the waiting thread.
 */
package app.audio.mixer.stream.record;

import android.media.AudioRecord;

import com.prisario.audio.AudioCodec;

public abstract class AudioReadTask<Params> implements Runnable {
    public final Object pauseLock = new Object();
    /**
     * Starts true, so a new task blocks in processLoop until resume is called.
     */
    public boolean paused = true;
    public boolean aborted = false;
    public boolean stopRequested = false;

    public final void processLoop(Params params) {
        while (true) {
            synchronized (pauseLock) {
                while (paused) {
                    try {
                        pauseLock.wait();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // These flags are checked only after the pause wait, so whoever sets them on a paused
            // task must also call resume.
            if (stopRequested || aborted) {
                return;
            }
            // The loop works only for an EncodingRecordTask whose params are a RecordBuffer; any
            // other subclass fails with ClassCastException here.
            RecordTask<?> task = (EncodingRecordTask) this;
            EncodingRecordTask.RecordBuffer param = (EncodingRecordTask.RecordBuffer) params;
            AudioRecord audioRecord = param.audioRecord;
            long encoder = param.codecHandle;
            byte[] buffer = param.buffer;
            if (audioRecord == null || encoder == 0L || buffer == null) {
                throw new IllegalStateException();
            }
            int read = audioRecord.read(buffer, 0, buffer.length);
            // A read of zero or a negative error code skips to the next pass.
            if (read <= 0) continue;
            int frames = read / (task.channelCount * 2);
            // Example: 4096 bytes in stereo is 4096 / 4 = 1024 frames, which is about 23.2 ms at
            // 44100 Hz; the compound assignment casts the sum back to int.
            task.recordedMillis += frames * 1000f / task.sampleRate;
            task.onProgress(task.recordedMillis);
            if (task.volumeGain != 1.0f) {
                // Scale each 16-bit little-endian sample by the gain, clamped to the short range
                for (int i = 0; i < read; i += 2) {
                    short ten = (short) (buffer[i] & 0xff | ((buffer[i + 1] & 0xff) << 8));
                    double d = ten * task.volumeGain;
                    if (d > 32767) {
                        d = 32767;
                    } else if (d < -32768) {
                        d = -32768;
                    }
                    ten = (short) d;
                    buffer[i] = (byte) (ten & 0xff);
                    buffer[i + 1] = (byte) ((ten & 0xff00) >> 8);
                }
            }
            // The encoder receives the frame count, not the byte count.
            AudioCodec.write(encoder, buffer, frames);
        }
    }

    public void resume() {
        paused = false;
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }
}
