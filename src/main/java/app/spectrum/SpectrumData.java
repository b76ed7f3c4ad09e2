/*
 * Holds the capacity, plus level and loudness values that are filled later.
 */
package app.spectrum;

/**
 * 描述音频的分割信息和响度信息
 */
public class SpectrumData {
    public final int capacity;
    public float[] levels;
    public float loudness;

    public SpectrumData(int capacity) {
        this.capacity = capacity;
    }
}
