/*
 * Starts BASS once per process and converts a channel's byte positions to and from milliseconds.
 */
package com.un4seen.bass.helper;

import com.un4seen.bass.BASS;

public class BassInitHelper {
    private static final int DEFAULT_DEVICE = -1;
    private static final int DEFAULT_FLAGS = 131080;
    public static final int DEFAULT_FREQ = 44100;
    private static boolean sInitBass;

    /**
     * Reads the length in bytes (mode 0), converts it to seconds and then to whole milliseconds;
     * any negative result is reported as 0.
     */
    public static int getDuration(int channel) {
        long length = BASS.BASS_ChannelGetLength(channel, 0);
        int dur = (int) (BASS.BASS_ChannelBytes2Seconds(channel, length) * 1000.0d);
        return dur >= 0 ? dur : 0;
    }

    public static int getPosition(int channel) {
        long pos = BASS.BASS_ChannelGetPosition(channel, 0);
        int p = (int) (BASS.BASS_ChannelBytes2Seconds(channel, pos) * 1000.0d);
        return p >= 0 ? p : 0;
    }

    /**
     * Synchronized so concurrent callers reach BASS_Init only while it has not yet succeeded.
     * After a failure the next call tries again, and each attempt logs any error code.
     */
    public static synchronized boolean init() {
        if (!sInitBass) {
            sInitBass = BASS.BASS_Init(-1, 44100, 131080);
            BassError.checkNoError("init");
        }
        return sInitBass;
    }

    public static boolean isPlaying(int channel) {
        return BASS.BASS_ChannelIsActive(channel) == 1;
    }

    /**
     * Converts milliseconds to float seconds, e.g. 1500 becomes 1.5, then to a byte offset on this
     * channel before seeking.
     */
    public static boolean seekTo(int channel, int offset) {
        return BASS.BASS_ChannelSetPosition(channel, BASS.BASS_ChannelSeconds2Bytes(channel, ((float) offset) / 1000.0f), 0);
    }
}
