/*
 * Finds a decoder by the file's lowercased extension, loads the file, and turns its per-frame
 * integer gains into a curve of values from 0 to 1. The gains are smoothed with a three-point
 * average, scaled so the peak fits 0..255, and counted into a 256-bin histogram. The lowest 5% and
 * top 1% of frames are then trimmed, and the rest is normalized and squared. A missing file, an
 * unknown extension, a load exception or zero frames all yield null.
 */
package app.audio.parser;

import java.io.File;

/**
 * Decodes an audio file and builds a smoothed, normalized gain curve
 * with one value per decoded frame.
 */
public class ImageCurve {

  public SoundFile decoder;
  /**
   * One value in 0..1 per decoded frame, in frame order.
   */
  public float[] curve;

  public static ImageCurve loadCurve(final String absolute_path, final SoundFile.DecodeListener listener) {
    SoundFile.DecoderFactory[] extensions = SoundFile.decoderFactories;
    SoundFile decoder = null;

    if (absolute_path != null) {
      File source = new File(absolute_path);
      if (source.exists()) {
        // The text after the last dot becomes the extension, e.g. "/music/Song.MP3" gives "mp3"; a
        // path with no dot gives one part and no decoder.
        final String[] pathParts = absolute_path.toLowerCase().split("\\.");
        if (pathParts.length >= 2) {
          String extension = pathParts[pathParts.length - 1];
          SoundFile.DecoderFactory factory = SoundFile.decoderByExtension.get(extension);
          if (factory != null) {
            decoder = factory.create();
            try {
              decoder.listener = listener;
              decoder.loadFile(source);
            } catch (Exception e) {
            	// A decoder whose loadFile throws is dropped, so the caller gets null rather than
            	// a half-loaded result.
            	decoder = null;
            }
          }
        }
      }
    }
    if (decoder != null) {
      // NOTE Set scale ratio and threshold
      int totalGains = decoder.frameCount;
      int[] bins = new int[256];
      int[] FrameGains = decoder.frameGains;
    	  float[] smoothedGains = new float[totalGains];
    	  // Interior frames become the mean of themselves and both neighbours, end frames the mean
    	  // with their one neighbour; one or two frames are copied as is. E.g. gains 3, 6, 9 give
    	  // 4.5, 6, 7.5.
    	  if (totalGains == 1) {
    		  smoothedGains[0] = FrameGains[0];
    	  } else if (totalGains == 2) {
    		  smoothedGains[0] = FrameGains[0];
    		  smoothedGains[1] = FrameGains[1];
    	  } else if (totalGains > 2) {
    		  smoothedGains[0] = (
                (FrameGains[0] / 2.0f) +
                (FrameGains[1] / 2.0f));
    		  for (int i = 1; i < totalGains - 1; i++) {
    			  smoothedGains[i] = (
                  (FrameGains[i - 1] / 3.0f) +
                  (FrameGains[i    ] / 3.0f) +
                  (FrameGains[i + 1] / 3.0f));
    		  }
    		  smoothedGains[totalGains - 1] = (
                (FrameGains[totalGains - 2] / 2.0f) +
                (FrameGains[totalGains - 1] / 2.0f));
    	  }
  	  int gain;
  	  float maxGain = 1.0f;
  	  for (int i = 0; i < totalGains; i++) {
  	    // Find the largest smoothed gain
  	    if (smoothedGains[i] > maxGain) {
  	      maxGain = smoothedGains[i];
  	    }
  	  }
  	  // Scaling only ever shrinks: a peak of 510 gives ratio 0.5, while peaks up to 255 keep ratio
  	  // 1.
  	  float scaleRatio = 1.0f;
  	  if (maxGain > 255.0f) {
  		  scaleRatio = 255 / maxGain;
  	  }
  	  // Build histogram of 256 bins and figure out the new scaled max
  	  maxGain = 0;
  	  for (int i = 0; i < totalGains; i++) {
  	    gain = (int)(smoothedGains[i] * scaleRatio);
  	    if (gain < 0) {
  	      gain = 0;
  	    }
  	    if (gain > 255) {
  	      gain = 255;
  	    }
  	    if (gain > maxGain) {
  	      maxGain = gain;
  	    }
  	    bins[(int)gain]++;
  	  }
  	  // Re-calibrate the min to skip the lowest 5%
  	  int minGain = 0;
  	  int sum = 0;
  	  // Climbs from bin 0 until the bins passed hold at least totalGains/20 frames; integer
  	  // division means fewer than 20 frames skip nothing. E.g. 100 frames with 5 in bin 0 stop at
  	  // minGain 1.
  	  while (minGain < 255 && sum < totalGains / 20) {
  	    sum += bins[minGain];
  	    minGain++;
  	  }
  	  // Re-calibrate the max to skip the top 1%
  	  sum = 0;
  	  // Walks down from the scaled max until totalGains/100 frames are passed, never below 2;
  	  // under 100 frames the max stays.
  	  while (maxGain > 2 && sum < totalGains / 100) {
  	    sum += bins[(int)maxGain];
  	    maxGain--;
  	  }
      final float[] curve = new float[totalGains];
  	  float range = maxGain - (float)minGain;
  	  for (int i = 0; i < totalGains; i++) {
  	    float value = (smoothedGains[i] * scaleRatio - (float)minGain) / range;
  	    if (value < 0.0f) {
  	      value = 0.0f;
  	    } else if (value > 1.0f) {
  	      value = 1.0f;
  	    }
        // Squaring pushes mid values down: 0.5 becomes 0.25 while 1 stays 1.
        curve[i] = value * value;
  	  }
      if (totalGains > 0) {
        return new ImageCurve(decoder, curve);
      }
    }

    return null;
  }

  public ImageCurve(final SoundFile decoder, final float[] curve) {
    this.decoder = decoder;
    this.curve = curve;
  }
}
