/*
 * Plain holder for a master gain and per-band gains; it has no logic of its own.
 */
package app.audio.effect;

public class EqualizerSettings {
    public float masterGain;
    public float[] bandGains;
}
