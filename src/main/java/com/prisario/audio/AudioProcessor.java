/*
 * Runs one audio job on a background executor. It opens a native encoder at the configured sample
 * rate, channel count and bitrate, and adds a SoundTouch pitch/tempo stage only when one is
 * requested. Reading the inputs is left to the subclass's onProcess. That method opens each
 * AudioSource with initAudioSource, feeds PCM to doEncode, ends with doEncode(null, 0) to flush,
 * and polls isCancel to stop early. Lifecycle events reach the registered OnStateListeners, posted
 * to the Handler when one was given and otherwise called on the worker thread. The encoder and
 * SoundTouch handles are fields shared by internalProcess and doEncode, and they are released and
 * zeroed when each run ends.
 */
package com.prisario.audio;

import android.os.Handler;
import android.os.ParcelFileDescriptor;

import d.f.b.thread.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AudioProcessor<T extends AudioSource> {

    public static final int ERROR_EMPTY_SOURCE = -2147483646;

    /**
     * Holds each listener once; the notify methods iterate it on the Handler thread, or on the
     * worker thread when no Handler was given.
     */
    private final List<OnStateListener> mOnStateListeners = new ArrayList<>();

    /**
     * May be null; then listener callbacks run directly on the worker thread.
     */
    private final Handler mHandler;
    /**
     * Set while a job is queued or running, so process ignores further calls until internalProcess
     * returns.
     */
    private final AtomicBoolean mStarted = new AtomicBoolean(false);

    /**
     * Native encoder handle, 0 when none is open; public so subclasses can read the encoder's
     * parameters back from it during onProcess.
     */
    public long mHandle;
    /**
     * Raised by cancel and polled by the subclass's read loop; internalProcess reports onCancelled
     * instead of completion when it is set after onProcess returns.
     */
    public boolean isCancel;
    /**
     * Fade lengths read by subclasses; AudioTranscoder hands them to AudioFadeHelper.
     */
    public float mFadeIn = 5.0f;
    public float mFadeOut = 7.0f;

    private String mOutputPath;
    private int mCurProgress;
    private int mSampleRate = 44100;
    private int mChannels = 2;
    private int mBitrate = 192000;
    private int mAudioFormat = 2;

    private int mPitch = 0;
    private double mTempo = 1.0;
    /**
     * SoundTouch handle for the current run, 0 when pitch and tempo are unchanged; doEncode checks
     * it to decide whether samples pass through SoundTouch.
     */
    private long mSoundTouchHandle;

    public AudioProcessor(Handler handler) {
        this.mHandler = handler;
    }


    /**
     * Drives one run on the executor thread: setup, onProcess, close, then a single terminal
     * notification (cancelled, completion or error), with native handles freed in finally on every
     * path.
     */
    private void internalProcess() {
        try {
            notifyPrepare();

            // Frees an encoder handle left over from an earlier run before creating a new one.
            if (mHandle != 0) {
                AudioCodec.release(mHandle);
            }

            mHandle = AudioCodec.create(true);
            if (mHandle == 0) {
                throw new EncodingException(-2147483647);
            }

            // Set before openEncoder is called; subclasses later read these values back through
            // mHandle.
            AudioCodec.setParami(mHandle, "key_sample_rate", mSampleRate);
            AudioCodec.setParami(mHandle, "key_bit_rate", mBitrate);
            AudioCodec.setParami(mHandle, "key_channels", mChannels);
            if (!AudioCodec.openEncoder(mHandle, mOutputPath, mAudioFormat)) {
                throw new EncodingException(AudioCodec.getErrorCode(mHandle));
            }

            // Reset first so doEncode and the finally block see 0 when no pitch or tempo change is
            // requested.
            mSoundTouchHandle = 0;
            // SoundTouch is created only when it would change the audio; pitch 0 with tempo 1.0
            // skips it, and PCM then goes straight to the encoder.
            if (mPitch != 0 || mTempo != 1.0) {
                mSoundTouchHandle = SoundTouch.create();
                if (mSoundTouchHandle == 0) {
                    // This plain RuntimeException is reported through the catch below with the
                    // generic error code.
                    throw new RuntimeException();
                }
                SoundTouch.setSampleRate(mSoundTouchHandle, mSampleRate);
                SoundTouch.setChannels(mSoundTouchHandle, mChannels);
                SoundTouch.setPitchSemiTones(mSoundTouchHandle, mPitch);
                SoundTouch.setTempo(mSoundTouchHandle, mTempo);
            }


            // The subclass decodes its sources and pushes PCM through doEncode; anything it throws
            // lands in the catch below.
            onProcess();
            // Closed only after onProcess returns normally; on an error the finally block releases
            // the handle without closing it.
            AudioCodec.close(mHandle);

            // Cancellation is checked only once onProcess has returned and the encoder is closed.
            if (isCancel) {
                notifyCancelled();
            } else {
                // Sends a final 100 regardless of the last value publishOptimizedProgress
                // reported.
                notifyUpdateProgress(100);
                notifyCompletion();
            }

        } catch (Exception e) {
            // Maps the failure to a code: decoder and encoder exceptions carry their own,
            // IOException becomes -3, and anything else keeps the generic value set here.
            int error = -2147483647;
            if (e instanceof DecodingException) {
                error = ((DecodingException) e).getErrorCode();
            } else if (e instanceof EncodingException) {
                error = ((EncodingException) e).getErrorCode();
            } else if (e instanceof IOException) {
                error = -3;
            }
            notifyError(error);
        } finally {
            // Runs on success, error and cancellation alike, zeroing the fields so a later run or
            // doEncode never reuses a freed handle.
            if (mSoundTouchHandle != 0) {
                SoundTouch.clear(mSoundTouchHandle);
                SoundTouch.release(mSoundTouchHandle);
                mSoundTouchHandle = 0;
            }
            if (mHandle != 0) {
                AudioCodec.release(mHandle);
                mHandle = 0;
            }
        }
    }

    /**
     * A null pcm marks the end of the stream and flushes the encoder; a failed write throws
     * EncodingException with the encoder's code, which aborts onProcess.
     */
    private void writeToEncoder(byte[] pcm, int count) {
        if (pcm != null) {
            if (!AudioCodec.write(mHandle, pcm, count)) {
                throw new EncodingException(AudioCodec.getErrorCode(mHandle));
            }
        } else {
            AudioCodec.flush(mHandle);
        }
    }

    /**
     * count is in frames, as AudioTranscoder reads them; pcm null with count 0 marks the end of
     * input.
     */
    public void doEncode(byte[] pcm, int count) {
        if (mSoundTouchHandle == 0) {
            writeToEncoder(pcm, count);
            return;
        }
        if (pcm != null) {
            // Samples are fed in, then drained in a loop that reuses the same buffer, since
            // SoundTouch can hand back a different number of frames than it received when tempo
            // changes.
            SoundTouch.putSamples(mSoundTouchHandle, pcm, count);
            int received;
            while ((received = SoundTouch.receiveSamples(mSoundTouchHandle, pcm, count)) > 0) {
                writeToEncoder(pcm, received);
            }
        } else {
            // End of input: the samples still held inside SoundTouch are flushed and drained into
            // the encoder before the encoder itself is flushed.
            SoundTouch.flush(mSoundTouchHandle);
            // Sized for 4096 frames of 2-byte samples, matching the 4096-frame limit passed to
            // receiveSamples; stereo gives 4096 * 2 * 2 = 16384 bytes.
            byte[] buffer = new byte[4096 * mChannels * 2];
            int received;
            while ((received = SoundTouch.receiveSamples(mSoundTouchHandle, buffer, 4096)) > 0) {
                writeToEncoder(buffer, received);
            }
            writeToEncoder(null, 0);
        }
    }

    /**
     * Opens a decoder that resamples to the given rate and channel count so its PCM matches the
     * encoder, then clamps the requested window to the file and sets the frame counters that read
     * uses. Failures throw DecodingException; the handle is stored in source, and the caller must
     * release it.
     */
    public void initAudioSource(T source, int sampleRate, int channels) {

        // Requested values are captured before the correction below overwrites the fields.
        final int startPos = source.startPos, duration = source.duration;

        source.handle = AudioCodec.create(false);
        if (source.handle == 0) {
            throw new DecodingException(-2147483647);
        }

        AudioCodec.setParami(source.handle, "key_resample_sample_rate", sampleRate);
        AudioCodec.setParami(source.handle, "key_resample_channels", channels);

        if (!AudioCodec.openDecoder(source.handle, source.path)) {
            throw new DecodingException(AudioCodec.getErrorCode(source.handle));
        }

        // Compared with startPos and duration in the same units, which the frame math below treats
        // as milliseconds.
        int totalDuration = AudioCodec.getParami(source.handle, "key_duration");

        // E.g. startPos 5000 and duration -1 on a 12000 file give startPos 5000 and duration 7000.
        source.startPos = AudioUtils.correctStartPos(startPos, totalDuration);
        source.duration = AudioUtils.correctDuration(source.startPos, duration, totalDuration);


        if (!AudioCodec.seek(source.handle, startPos)) {
            throw new DecodingException(AudioCodec.getErrorCode(source.handle));
        }

        source.mainFrameIndex = 0;
        // Milliseconds to frames: 44100 Hz and 2000 ms give 88200 frames; a zero or negative
        // result marks the main part finished at once.
        source.mainFrameLength = (long) ((double) sampleRate * source.duration / 1000f);
        source.mainEOF = source.mainFrameLength <= 0;

        source.tailFrameIndex = 0;
        // Same conversion for the silent tail; a tailDuration of 0 leaves tailEOF true, so read
        // never produces silence.
        source.tailFrameLength = (long) ((double) sampleRate * source.tailDuration / 1000f);
        source.tailEOF = source.tailFrameLength <= 0;

        source.eof = false;

        source.printInfo();

    }

    /**
     * Called on the worker thread with the encoder open; implementations poll isCancel, use
     * initAudioSource and doEncode, and must end with doEncode(null, 0) for the encoder to be
     * flushed.
     */
    public abstract void onProcess();

    /**
     * Turns the descriptor into an /android_fd/ path string and encodes to it.
     */
    public void process(ParcelFileDescriptor fd) {
        process(AudioUtils.getOptimizedPath(fd));
    }

    /**
     * Starts a run unless one is already queued or running; in that case the call, outputPath
     * included, is dropped without notice.
     */
    public void process(String outputPath) {
        if (!mStarted.getAndSet(true)) {
            mOutputPath = outputPath;
            // Cleared here so a cancel left over from a previous run does not stop the new one.
            isCancel = false;
            AppConfig.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    internalProcess();
                    // Reset only after internalProcess, which catches exceptions itself, has
                    // returned.
                    mStarted.set(false);
                }
            });
        }
    }


    /**
     * Only sets the flag; the subclass loop stops at its next check, and the run then ends with
     * onCancelled.
     */
    public void cancel() {
        isCancel = true;
    }

    public void addOnStateListener(OnStateListener l) {
        if (!mOnStateListeners.contains(l)) {
            mOnStateListeners.add(l);
        }
    }

    public void removeOnStateListener(OnStateListener l) {
        mOnStateListeners.remove(l);
    }

    /**
     * Each notify method follows this pattern: skip when there are no listeners, otherwise post to
     * the Handler, or call the listeners inline on the current thread when there is no Handler.
     */
    public void notifyPrepare() {
        if (!mOnStateListeners.isEmpty()) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnStateListener l : mOnStateListeners) {
                            l.onPrepare(AudioProcessor.this);
                        }
                    }
                });
            } else {
                for (OnStateListener l : mOnStateListeners) {
                    l.onPrepare(AudioProcessor.this);
                }
            }
        }
    }

    /**
     * progress is captured by the posted Runnable, so each post carries its own value.
     */
    public void notifyUpdateProgress(int progress) {
        if (!mOnStateListeners.isEmpty()) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnStateListener l : mOnStateListeners) {
                            l.onUpdateProgress(AudioProcessor.this, progress);
                        }
                    }
                });
            } else {
                for (OnStateListener l : mOnStateListeners) {
                    l.onUpdateProgress(AudioProcessor.this, progress);
                }
            }
        }
    }

    public void notifyCancelled() {
        if (!mOnStateListeners.isEmpty()) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnStateListener l : mOnStateListeners) {
                            l.onCancelled(AudioProcessor.this);
                        }
                    }
                });
            } else {
                for (OnStateListener l : mOnStateListeners) {
                    l.onCancelled(AudioProcessor.this);
                }
            }
        }
    }

    public void notifyCompletion() {
        if (!mOnStateListeners.isEmpty()) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnStateListener l : mOnStateListeners) {
                            l.onCompletion(AudioProcessor.this);
                        }
                    }
                });
            } else {
                for (OnStateListener l : mOnStateListeners) {
                    l.onCompletion(AudioProcessor.this);
                }
            }
        }
    }

    public void notifyError(int code) {
        if (!mOnStateListeners.isEmpty()) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnStateListener l : mOnStateListeners) {
                            l.onError(AudioProcessor.this, code);
                        }
                    }
                });
            } else {
                for (OnStateListener l : mOnStateListeners) {
                    l.onError(AudioProcessor.this, code);
                }
            }
        }
    }

    /**
     * Converts the position to a percentage and notifies only on a change; e.g. total 88200 and
     * cur 22050 give 25. Values over 100 are capped before being reported.
     */
    public void publishOptimizedProgress(long total, long cur) {
        int progress = (int) (cur * 100.0 / total);

        if (progress != mCurProgress) {
            mCurProgress = progress;
            if (mCurProgress > 100) {
                mCurProgress = 100;
            }

            notifyUpdateProgress(mCurProgress);
        }
    }

    public void setFadeIn(float fadeIn) {
        this.mFadeIn = fadeIn;
    }

    public void setFadeOut(float fadeOut) {
        this.mFadeOut = fadeOut;
    }

    /**
     * Encoder settings take effect on the next run, because internalProcess reads them when it
     * configures the encoder.
     */
    public void setSampleRate(int sampleRate) {
        this.mSampleRate = sampleRate;
    }

    public void setChannels(int channels) {
        this.mChannels = channels;
    }

    public void setBitrate(int bitrate) {
        this.mBitrate = bitrate;
    }

    public void setAudioFormat(int audioFormat) {
        this.mAudioFormat = audioFormat;
    }

    public int getAudioFormat() {
        return mAudioFormat;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public int getChannels() {
        return mChannels;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getPitch() {
        return mPitch;
    }

    /**
     * Semitones passed to SoundTouch; any nonzero value turns on the SoundTouch stage.
     */
    public void setPitch(int pitch) {
        this.mPitch = pitch;
    }

    public double getTempo() {
        return mTempo;
    }

    /**
     * Tempo factor; any value other than 1.0 turns on the SoundTouch stage.
     */
    public void setTempo(double mTempo) {
        this.mTempo = mTempo;
    }

    /**
     * Carries a decoder error code, which internalProcess passes to onError.
     */
    public static class DecodingException extends RuntimeException {

        private int mErrorCode;

        public DecodingException(int errorCode) {
            this.mErrorCode = errorCode;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

    }

    /**
     * Carries an encoder error code, which internalProcess passes to onError.
     */
    public static class EncodingException extends RuntimeException {

        private int mErrorCode;

        public EncodingException(int errorCode) {
            this.mErrorCode = errorCode;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

    }

    /**
     * Callbacks for one run: onPrepare first, then progress updates, then onCancelled,
     * onCompletion or onError.
     */
    public interface OnStateListener {

        void onPrepare(AudioProcessor trimmer);

        void onUpdateProgress(AudioProcessor trimmer, int progress);

        void onCancelled(AudioProcessor trimmer);

        void onCompletion(AudioProcessor trimmer);

        void onError(AudioProcessor trimmer, int code);

    }

}
