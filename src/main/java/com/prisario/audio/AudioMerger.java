/*
 * Joins several audio sources end to end into one encoded output, in one of two modes chosen when
 * processing runs. With no cross time, sources are decoded one after another, and each source
 * except the last gets the interval as its tail duration. With a cross time, each source is
 * scheduled to start at an output frame inside the previous one's end, and all started sources are
 * mixed frame by frame, with fade ramps if cross fade is on. Both modes apply the processor-wide
 * fade in and out over the total length, report progress against it, send each block to doEncode
 * and release every source handle in a finally block.
 */
package com.prisario.audio;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AudioMerger extends AudioMultiProcessor<AudioMerger.LocalAudioSource> {
    private float mIntervalSecond;
    private float mCrossSecond;
    private boolean mCrossFade;

    public AudioMerger() {
    }

    /**
     * Interval and cross time exclude each other: setting one zeroes the other, so the setter
     * called last decides the mode in onProcess.
     */
    public void setIntervalSecond(float second) {
        mIntervalSecond = second;
        mCrossSecond = 0;
    }

    public void setCrossSecond(float second) {
        mCrossSecond = second;
        mIntervalSecond = 0;
    }

    public float getIntervalSecond() {
        return mIntervalSecond;
    }

    public float getCrossSecond() {
        return mCrossSecond;
    }

    public boolean isCrossFade() {
        return mCrossFade;
    }

    /**
     * Matters only in cross mode: when false, sources still overlap by the cross time, but their
     * samples get no fade ramps.
     */
    public void setCrossFade(boolean crossFade) {
        mCrossFade = crossFade;
    }

    public AudioMerger(Handler handler) {
        super(handler);
    }

    @Override
    public void onProcess() {
        super.onProcess();
        // A cross time of zero or less selects sequential joining; cross mode is built with no
        // interval tails.
        if (mCrossSecond <= 0) {
            onProcessNormal(getLocalAudioSourceList(mIntervalSecond));
        } else {
            onProcessCross(getLocalAudioSourceList(0));
        }
    }

    /**
     * Wraps a snapshot of the queued sources and gives each one except the last a tail of the
     * interval in milliseconds (1.5 s gives 1500). It then empties the queue, so a later run needs
     * new sources.
     */
    private List<LocalAudioSource> getLocalAudioSourceList(float intervalSecond) {
        final List<AudioSource> sourceList = new ArrayList<>(mSourceList);
        int duration;
        List<LocalAudioSource> localSourceList = new ArrayList<>(mSourceList.size());
        for (int i = 0; i < sourceList.size(); i++) {
            AudioSource source = sourceList.get(i);
            duration = i != sourceList.size() - 1 ? (int) (intervalSecond * 1000) : 0;
            localSourceList.add(new LocalAudioSource(source, duration));
        }
        mSourceList.clear();
        return localSourceList;
    }

    private void onProcessNormal(final List<LocalAudioSource> sourceList) {
        try {
            int totalDuration = 0;
            int sampleRate = AudioCodec.getParami(mHandle, AudioCodec.KEY_SAMPLE_RATE);
            int channels = AudioCodec.getParami(mHandle, AudioCodec.KEY_CHANNELS);
            for (LocalAudioSource source : sourceList) {
                initAudioSource(source, sampleRate, channels);
                // The total in milliseconds includes every tail, so the global fade-out lands at
                // the real end of the output.
                totalDuration += source.duration + source.tailDuration;
            }

            int frameSize = (int) AudioCodec.getParami(mHandle, AudioCodec.KEY_FRAME_SIZE);
            // Two bytes per sample per channel for frameSize frames; read and encode counts are in
            // frames, the same unit as getTotalFrameLength.
            byte[] buffer = new byte[frameSize * 2 * channels];
            AudioFadeHelper fadeHelper = new AudioFadeHelper(sampleRate, mFadeIn, mFadeOut, totalDuration);
            long totalLen = fadeHelper.getTotalFrameLength();
            long processLen = 0;
            int readLen = 0;
            for (LocalAudioSource source : sourceList) {
                while (!isCancel) {
                    readLen = source.read(buffer, frameSize);
                    if (readLen <= 0) {
                        break;
                    }
                    processLen += readLen;
                    publishOptimizedProgress(totalLen, processLen);
                    fadeHelper.process(buffer, readLen, channels);
                    if (source.gain != 1) {
                        AudioUtils.processGain(buffer, readLen, channels, source.gain);
                    }
                    doEncode(buffer, readLen);
                }
                // A cancel leaves the last positive count here, so only a decoding failure throws.
                if (readLen < 0) {
                    throw new AudioProcessor.DecodingException(AudioCodec.getErrorCode(source.handle));
                }
            }
            // This call is also made when the loop ended by cancel.
            doEncode(null, 0);
        } finally {
            // Runs even when decoding throws, freeing each source's native handle.
            for (AudioSource source : sourceList) {
                if (source.handle != 0) {
                    AudioCodec.release(source.handle);
                }
            }
        }
    }

    private void onProcessCross(List<LocalAudioSource> sourceList) {
        try {
            int totalDuration = 0;
            boolean useFade = mCrossFade;
            int sampleRate = AudioCodec.getParami(mHandle, AudioCodec.KEY_SAMPLE_RATE);
            int channels = AudioCodec.getParami(mHandle, AudioCodec.KEY_CHANNELS);
            for (LocalAudioSource source : sourceList) {
                initAudioSource(source, sampleRate, channels);
            }
            AudioFadeHelper fadeHelper;
            // The first source gets only a fade-out and the last only a fade-in; with a single
            // source the first branch wins. The overlap is set by the lengths read back from the
            // helper, in milliseconds.
            for (int i = 0; i < sourceList.size(); i++) {
                LocalAudioSource source = sourceList.get(i);
                if (i == 0) {
                    fadeHelper = new AudioFadeHelper(sampleRate, 0, mCrossSecond, source.duration);
                } else if (i == sourceList.size() - 1) {
                    fadeHelper = new AudioFadeHelper(sampleRate, mCrossSecond, 0, source.duration);
                } else {
                    fadeHelper = new AudioFadeHelper(sampleRate, mCrossSecond, mCrossSecond, source.duration);
                }
                source.crossDurationIn = (int) (fadeHelper.getFadeIn() * 1000);
                source.crossDurationOut = (int) (fadeHelper.getFadeOut() * 1000);

                if (useFade) {
                    source.helper = fadeHelper;
                }
            }
            LocalAudioSource source = sourceList.get(0);
            source.startFrameIndex = 0;
            totalDuration = source.duration;
            // each source starts where the previous one begins its cross fade-out
            for (int i = 1; i < sourceList.size(); i++) {
                LocalAudioSource localAudioSource = sourceList.get(i);
                totalDuration -= source.crossDurationOut;
                // Example: at 44100 Hz, a first source of 5000 ms with a 1000 ms fade-out puts the
                // second start at 4000 ms, which is frame 176400. The running total then becomes
                // 4000 plus the second duration. The long cast keeps the product from overflowing
                // an int.
                localAudioSource.startFrameIndex = (long) (sampleRate * (long) totalDuration / 1000f);
                totalDuration += localAudioSource.duration;
                source = localAudioSource;
            }

            int frameSize = (int) AudioCodec.getParami(mHandle, AudioCodec.KEY_FRAME_SIZE);
            byte[] buffer = new byte[frameSize * 2 * channels];
            byte[] tempBuffer = new byte[frameSize * 2 * channels];
            fadeHelper = new AudioFadeHelper(sampleRate, mFadeIn, mFadeOut, totalDuration);
            long totalLen = fadeHelper.getTotalFrameLength();
            long processLen = 0;
            while (!isCancel) {
                int maxFrameSize = 0;
                Arrays.fill(buffer, (byte) 0);
                int completeCount = 0;
                for (LocalAudioSource audioSource : sourceList) {
                    // Sources that are not yet due are skipped. A source's end is found one pass
                    // before it is counted complete, so the loop stops on the pass after every
                    // source has returned zero.
                    if (processLen >= audioSource.startFrameIndex) {
                        if (!audioSource.eof) {
                            int readSize = audioSource.read(tempBuffer, frameSize);
                            if (readSize < 0) {
                                throw new AudioProcessor.DecodingException(AudioCodec.getErrorCode(audioSource.handle));
                            }
                            if (readSize == 0) {
                                audioSource.eof = true;
                            } else {
                                // When sources return different counts, the longest one sets how
                                // many frames are written; the shorter ones leave zeros in the
                                // rest of the cleared buffer.
                                if (maxFrameSize < readSize) {
                                    maxFrameSize = readSize;
                                }
                                if (audioSource.helper != null) {
                                    audioSource.helper.process(tempBuffer, readSize, channels);
                                }
                                if (audioSource.gain != 1f) {
                                    AudioUtils.processGain(tempBuffer, readSize, channels, audioSource.gain);
                                }
                                AudioUtils.processMix(buffer, tempBuffer, readSize, channels);
                            }
                        } else {
                            completeCount++;
                        }
                    }
                    if (isCancel) {
                        break;
                    }
                }
                if (completeCount >= sourceList.size()) {
                    break;
                }
                // Nothing was read but a later source has not started yet: fill the gap with
                // silence so the output position can reach its start frame.
                if (maxFrameSize == 0) {
                    for (LocalAudioSource pending : sourceList) {
                        if (pending.startFrameIndex > processLen) {
                            // Silence is capped at one buffer. Example: processLen 176000, next
                            // start 176400 and frameSize 1024 give 400 silent frames.
                            maxFrameSize = (int) Math.min(frameSize, pending.startFrameIndex - processLen);
                            break;
                        }
                    }
                }
                processLen += maxFrameSize;
                publishOptimizedProgress(totalLen, processLen);
                if (maxFrameSize > 0) {
                    // The global fade is applied to the mixed block after the per-source fades and
                    // gain.
                    fadeHelper.process(buffer, maxFrameSize, channels);
                    doEncode(buffer, maxFrameSize);
                }
            }
            doEncode(null, 0);
        } finally {
            for (AudioSource source : sourceList) {
                if (source.handle != 0) {
                    AudioCodec.release(source.handle);
                }
            }
        }
    }


    /**
     * A queued source plus its cross-mode schedule: startFrameIndex is the output frame at which
     * it joins the mix, helper holds its own fade ramps (null unless cross fade is on), and the
     * cross durations are in milliseconds.
     */
    public static class LocalAudioSource extends AudioSource {
        public long startFrameIndex;
        public AudioFadeHelper helper;
        public int crossDurationIn = 0;
        public int crossDurationOut = 0;

        public LocalAudioSource(AudioSource audioSource, int tailDuration) {
            super(audioSource.path, audioSource.startPos, audioSource.duration, audioSource.gain, tailDuration);
        }
    }
}
