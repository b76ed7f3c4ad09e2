/*
 * Holds an immutable sample rate, channel count and bit depth. The constructor is private, so
 * values are set only through the two factory methods, and a bytes-per-second figure is derived
 * from them.
 */
package com.un4seen.bass.helper;

public class AudioSampleConfig {
    public static final int DEFAULT_BITS = 16;
    public static final int DEFAULT_CHANNEL_COUNT = 2;
    public static final int DEFAULT_SAMPLE_RATE = 44100;
    private int mBits;
    private int mChannelCount;
    private int mSampleRate;

    private AudioSampleConfig() {
    }

    public static AudioSampleConfig get(int sampleRate, int channelCount, int bits) {
        AudioSampleConfig config = new AudioSampleConfig();
        config.mSampleRate = sampleRate;
        config.mChannelCount = channelCount;
        config.mBits = bits;
        return config;
    }

    /**
     * Uses the same values as the DEFAULT_ constants, written out as literals.
     */
    public static AudioSampleConfig getDefault() {
        AudioSampleConfig config = new AudioSampleConfig();
        config.mSampleRate = 44100;
        config.mChannelCount = 2;
        config.mBits = 16;
        return config;
    }

    /**
     * Multiplies channels by rate by whole bytes per sample. The shift bits >> 3 drops any
     * remainder, so 12 bits counts as 1 byte. With the defaults: 2 * 44100 * 2 = 176400 bytes per
     * second.
     */
    public int getBitRate() {
        return this.mChannelCount * this.mSampleRate * (this.mBits >> 3);
    }

    public int getBits() {
        return this.mBits;
    }

    public int getChannelCount() {
        return this.mChannelCount;
    }

    public int getSampleRate() {
        return this.mSampleRate;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("AudioSampleConfig{mSampleRate=");
        sb.append(this.mSampleRate);
        sb.append(", mChannelCount=");
        sb.append(this.mChannelCount);
        sb.append(", mBits=");
        sb.append(this.mBits);
        sb.append('}');
        return sb.toString();
    }
}
