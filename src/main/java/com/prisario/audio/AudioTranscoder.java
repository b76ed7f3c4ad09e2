/*
 * Re-encodes one input file, or a window of it, to the processor's output. onProcess decodes the
 * source resampled to the encoder's format, applies fades and optional gain, and pushes each
 * buffer through doEncode. The setters configure the source before process is called. By default
 * the whole file (duration -1) is used at unity gain, with callbacks on the main thread.
 */
package com.prisario.audio;

import android.os.Handler;
import android.os.Looper;

public class AudioTranscoder extends AudioProcessor<AudioSource> {

    private String mDataSource;
    private int mDuration;
    private int mStartPos;
    private float mGain;

    public AudioTranscoder() {
        this(new android.os.Handler(Looper.getMainLooper()));
    }

    public AudioTranscoder(Handler handler) {
        super(handler);
        mGain = 1.0f;
        mStartPos = 0;
        mDuration = -1;
    }


    public void setDataSource(String mDataSource) {
        this.mDataSource = mDataSource;
    }

    public void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public void setStartPos(int mStartPos) {
        this.mStartPos = mStartPos;
    }

    public void setGain(float mGain) {
        this.mGain = mGain;
    }

    @Override
    public void onProcess() {
        // A tail duration of 0 means no silence is appended.
        AudioSource source = new AudioSource(mDataSource, mStartPos, mDuration, mGain, 0);

        try {
            // Read back from the open encoder so the decoder resamples to exactly what the encoder
            // was configured with.
            final int sampleRate = AudioCodec.getParami(mHandle, "key_sample_rate");
            final int channels = AudioCodec.getParami(mHandle, "key_channels");

            initAudioSource(source, sampleRate, channels);

            final int frameSize = AudioCodec.getParami(mHandle, "key_frame_size");
            // 16-bit samples: two bytes per sample
            final byte[] pcm = new byte[frameSize * 2 * channels];

            // Uses the duration corrected by initAudioSource, so the fades line up with the
            // clamped window.
            AudioFadeHelper fadeHelper = new AudioFadeHelper(sampleRate, mFadeIn, mFadeOut, source.duration);

            final long duration = fadeHelper.getTotalFrameLength();
            int count = 0;
            long cumulation = 0;
            // Progress counts frames against the fade helper's total; a negative count ends the
            // loop and is handled below.
            while (!isCancel && (count = source.read(pcm, frameSize)) > 0) {
                cumulation += count;
                publishOptimizedProgress(duration, cumulation);

                fadeHelper.process(pcm, count, channels);

                if (source.gain != 1.0f) {
                    AudioUtils.processGain(pcm, count, channels, source.gain);
                }

                doEncode(pcm, count);
            }

            if (count < 0) {
                throw new DecodingException(AudioCodec.getErrorCode(source.handle));
            }

            // Also runs after a cancellation, flushing SoundTouch and then the encoder.
            doEncode(null, 0);
        } finally {
            // The decoder handle belongs to this method and is released on every exit; the encoder
            // is left to internalProcess.
            if (source.handle != 0) {
                AudioCodec.release(source.handle);
            }
        }
    }

}
