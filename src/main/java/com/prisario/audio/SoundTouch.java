package com.prisario.audio;

/**
 * Native tempo / pitch processing over interleaved 16-bit PCM; counts are frames. Each handle from
 * create() must be released.
 */
public class SoundTouch {
    static {
        AudioUtils.loadLibrary();
    }

    public static native long create();

    public static native void setSampleRate(long handle, int sampleRate);

    public static native void setChannels(long handle, int channels);

    public static native void setPitchSemiTones(long handle, int semiTones);

    public static native void setTempo(long handle, double tempo);

    public static native void putSamples(long handle, byte[] pcm, int count);

    public static native int receiveSamples(long handle, byte[] pcm, int maxCount);

    public static native void flush(long handle);

    public static native void clear(long handle);

    public static native void release(long handle);
}
