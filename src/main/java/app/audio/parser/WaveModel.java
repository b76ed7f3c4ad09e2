/*
 * Turns the per-frame samples of soundFile into one amplitude per screen column at the current
 * zoom level, and converts between milliseconds and pixel positions. samples, soundFile and
 * duration must be set before applyZoom runs. applyZoom fills frames and waveformLength, and
 * isLoaded reports whether that has happened.
 */
package app.audio.parser;

public class WaveModel {
  public float[] samples;
  public int frameSpacing;
  public float[] frames;
  public int waveformLength;
  public SoundFile soundFile;
  public int duration;
  public int zoomLevel = 3;

  public final void applyZoom() {
    frames = null;
    waveformLength = 0;
    if (samples == null || soundFile == null) {
      return;
    }
    float zoom = getMillisPerFrame();
    // One column for each getMillisPerFrame milliseconds of the duration.
    int amplitudesCount = (int) (duration / zoom);
    float[] amplitudes = new float[amplitudesCount];
    // Milliseconds per soundFile frame. Each sample lands at the pixel where its frame ends, and a
    // later sample overwrites an earlier one at the same pixel.
    float count = 1000f * soundFile.frameSize / soundFile.sampleRate;
    for (int i = 0; i < samples.length; i++) {
      int toPixel = (int) (count * (i + 1) / zoom);
      if (toPixel >= amplitudesCount) {
        break;
      }
      amplitudes[toPixel] = samples[i];
    }
    // Smooths in place over each column and its neighbours, so the left neighbour it reads has
    // already been smoothed; NaN results become 0.
    for (int i = 0; i < amplitudes.length; i++) {
      float a = amplitudes[i];
      if (i == 0 && i + 1 < amplitudesCount) {
        a = (amplitudes[i] + amplitudes[i + 1]) / 2.0f;
      } else if (i > 0 && i + 1 < amplitudesCount) {
        a = (amplitudes[i - 1] + amplitudes[i] + amplitudes[i + 1]) / 3.0f;
      } else if (i == amplitudesCount - 1 && i - 1 >= 0) {
        a = (amplitudes[i - 1] + amplitudes[i]) / 2.0f;
      }
      amplitudes[i] = a;
      if (Float.isNaN(amplitudes[i])) {
        amplitudes[i] = 0;
      }
    }
    frames = amplitudes;
    // Length in milliseconds covered by the columns.
    waveformLength = (int) (amplitudes.length * getMillisPerFrame());
  }

  public float timeToPixels(int time) {
    // The time is clamped to 0..waveformLength before conversion.
    return Math.max(0, Math.min(time, waveformLength)) * 1f / getMillisPerFrame() * frameSpacing;
  }

  public float getMillisPerFrame() {
    // Equals 100/7 times 2 to the power zoomLevel: level 0 gives about 14.29 ms per column, and
    // the default level 3 gives about 114.29 ms.
    return 100f / 7 * (zoomLevel > 0 ? 2 << (zoomLevel - 1) : 1);
  }

  public int pixelsToTime(float px) {
    return (int) (px * 1d / frameSpacing * getMillisPerFrame());
  }

  public boolean isLoaded() {
    return soundFile != null && frames != null;
  }
}
