/*
 * The constructor turns the fade lengths in seconds into frame counts once, shrinking them if they
 * overlap. process is then called with consecutive blocks in stream order. It keeps a running
 * frame position and hands AudioUtils.processFade the fade length and the block's offset into each
 * fade. The running position is the only state that changes, so one helper serves one pass over
 * one stream.
 */
package com.prisario.audio;

/**
 * Applies a linear fade-in at the start and a fade-out at the end of a stream of known length,
 * block by block. Fades that together exceed the length are shrunk in proportion.
 */
public class AudioFadeHelper {
    private final long mTotalFrameLength;
    private final long mFadeInFrameLength;
    private final long mFadeOutFrameLength;
    private final float mFadeIn;
    private final float mFadeOut;
    private long mProcessedFrameLength;

    public AudioFadeHelper(int sampleRate, float fadeInSecond, float fadeOutSecond, int durationMs) {
        // Frames = sampleRate * durationMs / 1000, clamped at 0; for example, 44100 Hz and 4000 ms
        // give 176400 frames.
        mTotalFrameLength = Math.max(0, (long) ((double) sampleRate * durationMs / 1000f));
        float fadeIn = Math.max(0, fadeInSecond);
        float fadeOut = Math.max(0, fadeOutSecond);
        float duration = Math.max(0, durationMs) / 1000f;
        // Example: 3 s in and 3 s out over a 4 s track sum to 6 > 4, so the scale is 4/6 and each
        // fade becomes 2 s (88200 frames at 44100 Hz). The positive-sum check keeps the division
        // off zero.
        if (fadeIn + fadeOut > duration && fadeIn + fadeOut > 0) {
            float scale = duration / (fadeIn + fadeOut);
            fadeIn *= scale;
            fadeOut *= scale;
        }
        mFadeIn = fadeIn;
        mFadeOut = fadeOut;
        mFadeInFrameLength = (long) ((double) sampleRate * fadeIn);
        mFadeOutFrameLength = (long) ((double) sampleRate * fadeOut);
    }

    public long getTotalFrameLength() {
        return mTotalFrameLength;
    }

    public float getFadeIn() {
        return mFadeIn;
    }

    public float getFadeOut() {
        return mFadeOut;
    }

    /**
     * count adds to the frame position, so blocks must be given in order and without gaps. A count
     * of 0 or less is ignored and does not move the position.
     */
    public void process(byte[] pcm, int count, int channels) {
        if (count <= 0) {
            return;
        }
        long processed = mProcessedFrameLength;
        // The block only touches the fade-in while its start lies before the end of the fade-in.
        if (mFadeInFrameLength > 0 && processed < mFadeInFrameLength) {
            AudioUtils.processFade(pcm, count, channels, mFadeInFrameLength, processed, true);
        }
        // In the 4 s example the fade-out starts at frame 176400 - 88200 = 88200. The offset
        // processed - fadeOutStart is negative for a block that begins before that point and
        // straddles it.
        long fadeOutStart = mTotalFrameLength - mFadeOutFrameLength;
        if (mFadeOutFrameLength > 0 && processed + count > fadeOutStart) {
            AudioUtils.processFade(pcm, count, channels, mFadeOutFrameLength, processed - fadeOutStart, false);
        }
        // The position advances after both fades, so both calls see the same block start.
        mProcessedFrameLength = processed + count;
    }
}
