/*
 * Native tempo-detection bindings: create returns a handle for a sample rate and channel count,
 * which getBpm and getBeats use until release.
 */
package com.prisario.audio;

public class BPMDetector {
    static {
        AudioUtils.loadLibrary();
    }

    public static native long create(int sampleRate, int channels);

    public static native float getBpm(long handle, byte[] pcm, int count);

    public static native int getBeats(long handle, float[] positions, float[] strengths, int count);

    public static native void release(long handle);

}
