/*
 * Base for processors that combine several sources. It queues them, and its onProcess refuses to
 * run with an empty queue, so subclasses call it first. The no-argument constructor uses a handler
 * on the main looper.
 */
package com.prisario.audio;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

abstract public class AudioMultiProcessor<T extends AudioSource> extends AudioProcessor<T> {
    public final List<AudioSource> mSourceList = new ArrayList<>();

    public AudioMultiProcessor() {
        super(new Handler(Looper.getMainLooper()));
    }

    public AudioMultiProcessor(Handler handler) {
        super(handler);
    }

    public void addAudioSource(AudioSource source) {
        mSourceList.add(source);
    }

    public void addAudioSource(String path) {
        // The literal 0 is an int, so this picks the startPos overload: start 0, duration -1, gain
        // 1, tail 0.
        addAudioSource(path, 0);
    }

    public void addAudioSource(String path, float gain) {
        // A gain given alone keeps start 0 and passes -1 as the duration.
        addAudioSource(path, 0, -1, gain);
    }

    public void addAudioSource(String path, int startPos) {
        addAudioSource(path, startPos, -1);
    }

    public void addAudioSource(String path, int startPos, int duration) {
        addAudioSource(path, startPos, duration, 1f);
    }

    public void addAudioSource(String path, int startPos, int duration, float gain) {
        addAudioSource(path, startPos, duration, gain, 0);
    }

    public void addAudioSource(String path, int startPos, int duration, float gain, int tailDuration) {
        addAudioSource(new AudioSource(path, startPos, duration, gain, tailDuration));
    }

    @Override
    public void onProcess() {
        if (mSourceList.isEmpty()) {
            throw new AudioProcessor.EncodingException(-2147483646);
        }
    }
}
