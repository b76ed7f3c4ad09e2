/*
 * Mixes all queued sources on top of each other, starting from the first frame, into one encoded
 * output. Each pass reads one block from every unfinished source into a scratch buffer, applies
 * that source's gain and mixes it into a cleared output buffer. The longest read sets how many
 * frames get the global fade and are encoded. The run stops when every source has reached its end
 * or on cancel, ends with doEncode(null, 0), and releases each source handle even on failure.
 */
package com.prisario.audio;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AudioMixer extends AudioMultiProcessor<AudioSource> {
    public AudioMixer() {
    }

    public AudioMixer(Handler handler) {
        super(handler);
    }

    @Override
    public void onProcess() {
        super.onProcess();
        // The queue is copied and cleared, so this run uses up the sources; super.onProcess has
        // already thrown if the queue was empty.
        final List<AudioSource> sourceList = new ArrayList<>(mSourceList);
        mSourceList.clear();
        try {
            int totalDuration = 0;
            int sampleRate = AudioCodec.getParami(mHandle, AudioCodec.KEY_SAMPLE_RATE);
            int channels = AudioCodec.getParami(mHandle, AudioCodec.KEY_CHANNELS);
            for (AudioSource source : sourceList) {
                initAudioSource(source, sampleRate, channels);
                // All sources start together, so the output is as long as the longest one: sources
                // of 3000 ms and 8000 ms give 8000 ms to the fade helper.
                if (source.duration > totalDuration) {
                    totalDuration = source.duration;
                }
            }

            int frameSize = (int) AudioCodec.getParami(mHandle, AudioCodec.KEY_FRAME_SIZE);
            byte[] buffer = new byte[frameSize * 2 * channels];
            byte[] mixBuffer = new byte[frameSize * 2 * channels];
            AudioFadeHelper fadeHelper = new AudioFadeHelper(sampleRate, mFadeIn, mFadeOut, totalDuration);
            long totalLen = fadeHelper.getTotalFrameLength();
            long processLen = 0;
            while (!isCancel) {
                int maxFrameSize = 0;
                Arrays.fill(buffer, (byte) 0);
                int completeCount = 0;
                for (AudioSource audioSource : sourceList) {
                    if (!audioSource.eof) {
                        int readSize = audioSource.read(mixBuffer, frameSize);
                        if (readSize < 0) {
                            throw new AudioProcessor.DecodingException(AudioCodec.getErrorCode(audioSource.handle));
                        }
                        if (readSize == 0) {
                            // The source is marked here but counted complete only on the next
                            // pass, so the loop ends one pass after the last source returns zero.
                            audioSource.eof = true;
                            continue;
                        }
                        if (maxFrameSize < readSize) {
                            maxFrameSize = readSize;
                        }
                        if (audioSource.gain != 1f) {
                            AudioUtils.processGain(mixBuffer, readSize, channels, audioSource.gain);
                        }
                        AudioUtils.processMix(buffer, mixBuffer, readSize, channels);
                    } else {
                        completeCount++;
                    }
                    if (isCancel) {
                        break;
                    }
                }
                if (completeCount >= sourceList.size()) {
                    break;
                }
                processLen += maxFrameSize;
                publishOptimizedProgress(totalLen, processLen);
                if (maxFrameSize > 0) {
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
}
