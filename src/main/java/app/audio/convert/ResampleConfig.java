/*
 * Target output sample rate and channel count that ConvertTask hands to the codec's resample
 * parameters.
 */
package app.audio.convert;

/**
 * 音频重采样配置
 */
public class ResampleConfig {
    public int sampleRate = 44100;
    public int channels = 2;

    public ResampleConfig(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }
}
