/*
 * Holds one input's decoder handle, requested window and gain, and hands out its PCM in two
 * phases: decoded audio up to mainFrameLength frames, then optional silence up to tailFrameLength.
 * AudioProcessor.initAudioSource fills in the handle and both lengths before read is called. The
 * index and EOF fields track progress across calls.
 */
package com.prisario.audio;

import android.util.Log;

import java.util.Arrays;

public class AudioSource {
    public long handle;
    public String path;

    public int startPos;
    public int duration;
    public float gain;
    public int tailDuration;

    public long mainFrameIndex;
    public long mainFrameLength;
    /**
     * Starts true so a source yields nothing until initAudioSource sets the lengths.
     */
    public boolean mainEOF = true;

    public long tailFrameIndex;
    public long tailFrameLength;
    public boolean tailEOF = true;

    public boolean eof;

    public AudioSource(String path, int startPos, int duration, float gain, int tailDuration) {
        this.path = path;
        this.startPos = startPos;
        this.duration = duration;
        this.gain = gain;
        this.tailDuration = tailDuration;
    }

    public void printInfo() {
        Log.v("myout", "====================================");
        Log.v("myout", "path            = " + path);
        Log.v("myout", "startPos        = " + startPos);
        Log.v("myout", "duration        = " + duration);
        Log.v("myout", "gain            = " + gain);
        Log.v("myout", "tailDuration    = " + tailDuration);
        Log.v("myout", "------------------------------------");
        Log.v("myout", "handle          = " + handle);
        Log.v("myout", "------------------------------------");
        Log.v("myout", "mainFrameLength = " + mainFrameLength);
        Log.v("myout", "mainFrameIndex  = " + mainFrameIndex);
        Log.v("myout", "mainEOF         = " + mainEOF);
        Log.v("myout", "------------------------------------");
        Log.v("myout", "tailFrameLength = " + tailFrameLength);
        Log.v("myout", "tailFrameIndex  = " + tailFrameIndex);
        Log.v("myout", "tailEOF         = " + tailEOF);
        Log.v("myout", "------------------------------------");
        Log.v("myout", "eof             = " + eof);
        Log.v("myout", "====================================");
    }

    /**
     * Returns the number of frames written to pcm. A negative main read is returned unchanged for
     * the caller to treat as an error. The tail is reached only once the main part yields 0.
     */
    public int read(byte[] pcm, int maxReadFrameSize) {
        int count = 0;
        if (!mainEOF) {
            count = readMainFrame(pcm, maxReadFrameSize);
        }

        if (count == 0 && !tailEOF && tailFrameLength > 0) {
            count = readTailFrame(pcm, maxReadFrameSize);
        }
        return count;
    }

    public int readMainFrame(byte[] pcm, int maxReadFrameSize) {
        int count = AudioCodec.read(handle, pcm, maxReadFrameSize);
        if (count > 0) {
            mainFrameIndex += count;
            if (mainFrameIndex >= mainFrameLength) {
                // Trims the last read to the window: length 1000, index 900 and 200 frames read
                // give index 1100, so count becomes 100 and index 1000; the next read trims to 0
                // and sets mainEOF.
                count -= mainFrameIndex - mainFrameLength;
                mainFrameIndex = mainFrameLength;
            }
        }
        if (count == 0) {
            mainEOF = true;
        }
        return count;
    }

    public int readTailFrame(byte[] pcm, int maxReadFrameSize) {
        int count = 0;
        // No decoding happens here; the index advances by the full request. E.g. length 1000 read
        // in steps of 400 yields 400, 400, 200, then 0, which sets tailEOF.
        tailFrameIndex += maxReadFrameSize;
        if (tailFrameIndex >= tailFrameLength) {
            count = (int) (maxReadFrameSize - (tailFrameIndex - tailFrameLength));
            tailFrameIndex = tailFrameLength;
        } else {
            count = maxReadFrameSize;
        }

        if (count == 0) {
            tailEOF = true;
        }

        // The tail is silence
        Arrays.fill(pcm, (byte) 0);

        return count;
    }

}
