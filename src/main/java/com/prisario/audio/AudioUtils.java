/*
 * Static helpers around the native audio library. loadLibrary loads it once, however many classes
 * call it from their static blocks. Two Java methods clamp a requested window against a file's
 * duration, the native methods process and convert PCM buffers, and getOptimizedPath turns a file
 * descriptor into a path string.
 */
package com.prisario.audio;

import android.os.ParcelFileDescriptor;

import java.util.concurrent.atomic.AtomicBoolean;

public class AudioUtils {

    private static AtomicBoolean isInited = new AtomicBoolean(false);

    static {
        loadLibrary();
    }

    public static void loadLibrary() {
        // getAndSet makes the check and the mark one step, so concurrent first calls still load
        // the library once.
        if (!isInited.getAndSet(true)) {
            System.loadLibrary("audiobase");
        }
    }


    /**
     * A negative duration means "to the end": startPos 2000, duration -1 and total 6000 give 4000.
     * A window running past the end is cut the same way.
     */
    public static int correctDuration(int startPos, int duration, int totalDuration) {
        if (duration < 0 || startPos + duration > totalDuration) {
            duration = totalDuration - startPos;
        }
        return duration;
    }

    /**
     * Clamps into 0..totalDuration; e.g. -500 becomes 0, and 9000 on a 6000 file becomes 6000.
     */
    public static int correctStartPos(int startPos, int totalDuration) {
        if (startPos < 0) {
            startPos = 0;
        }
        if (startPos >= totalDuration) {
            startPos = totalDuration;
        }
        return startPos;
    }

    public static native void processFade(byte[] pcm, int count, int channels, long totalFrameLength, long totalProcessedFrameLength, boolean fadeIn);

    public static native void processGain(byte[] pcm, int count, int channels, float gain);

    public static native void processMix(byte[] one, byte[] another, int count, int channels);

    public static native float getNormalizedLevel(byte[] pcm, int start, int length);

    public static native boolean checkForSupport(String path, int sampleRate, int channels);


    public static native void printFormatInfo(String path);


    public static native void s16ToFloat(byte[] mSrcPcm, float[] mEqualizerPlot, int count, int channels);

    public static native void s16ToMonoFloat(byte[] mSrcPcm, float[] mEqualizerPlot, int count, int channels);

    public static native void s16ToMonoS16(byte[] mSrcPcm, byte[] buffer, int count, int channels);

    public static String getOptimizedPath(ParcelFileDescriptor fd) {
        String path = "/android_fd/" + fd.getFd();
        return path;
    }


}
