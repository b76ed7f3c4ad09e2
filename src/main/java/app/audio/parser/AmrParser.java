/*
 * Fills the SoundFile frame tables (offset, size, coarse gain) by reading each frame's header byte
 * and skipping its payload. Cutting reuses the base segment writer with the magic prepended.
 * Cancellation is polled once per frame and aborts with IllegalStateException. The stream is
 * always closed, even on failure.
 */
package app.audio.parser;

import app.privacy.AndroidUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks the frames of a raw AMR-NB ("#!AMR\n", 8000 Hz) or AMR-WB ("#!AMR-WB\n", 16000 Hz) file:
 * 20 ms per frame, each frame's size from the frame type in its one-byte header. The frames are
 * not decoded, so the level is only coarse: speech frames count as loud (higher modes louder),
 * comfort-noise and no-data frames as silent.
 */
public class AmrParser extends SoundFile {
  /**
   * Frame byte sizes indexed by the 4-bit frame type, counting the header byte itself; WB_SIZES is
   * used for wideband.
   */
  private static final int[] NB_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};
  private static final int[] WB_SIZES = {18, 24, 33, 37, 41, 47, 51, 59, 61, 6, 1, 1, 1, 1, 1, 1};

  @Override
  public void loadFile(File file) throws IOException {
    super.loadFile(file);
    InputStream input = null;
    try {
      input = new BufferedInputStream(new FileInputStream(file));
      // Nine bytes fit the longer wideband magic; narrowband uses only the first six.
      byte[] magic = new byte[9];
      if (input.read(magic, 0, 6) != 6) {
        throw new IOException("Unknown file format");
      }
      String head = new String(magic, 0, 6, "US-ASCII");
      boolean wide;
      int offset;
      if ("#!AMR\n".equals(head)) {
        wide = false;
        offset = 6;
      } else if ("#!AMR-".equals(head) && input.read(magic, 6, 3) == 3
          && "WB\n".equals(new String(magic, 6, 3, "US-ASCII"))) {
        wide = true;
        offset = 9;
      } else {
        throw new IOException("Unknown file format");
      }
      int[] sizes = wide ? WB_SIZES : NB_SIZES;
      // Frame types below this count are speech; the rest get gain 0.
      int speechTypes = wide ? 9 : 8;
      sampleRate = wide ? 16000 : 8000;
      channels = 1;
      // Samples per frame: 160 at 8000 Hz and 320 at 16000 Hz are both 20 ms.
      frameSize = wide ? 320 : 160;
      List<int[]> frames = new ArrayList<>();
      int header;
      while ((header = input.read()) >= 0) {
        if (isCancelled()) {
          throw new IllegalStateException("Operation is cancel!");
        }
        // Bits 3 to 6 of the header byte are the frame type, so the index is always 0 to 15.
        int type = (header >> 3) & 0x0F;
        int size = sizes[type];
        // Speech gain rises linearly from 128 to 255. For example, narrowband type 0 gives 128,
        // and type 7 gives 128 + 7*127/7 = 255.
        int gain = type < speechTypes ? 128 + type * 127 / (speechTypes - 1) : 0;
        frames.add(new int[]{offset, size, gain});
        // One byte of the frame is the header already read, so one less is skipped.
        long toSkip = size - 1;
        while (toSkip > 0) {
          long skipped = input.skip(toSkip);
          // At end of file, skip returns 0 and the loop stops. A truncated last frame is still
          // recorded at its full table size.
          if (skipped <= 0) {
            break;
          }
          toSkip -= skipped;
        }
        offset += size;
        updateProgress(fileLength, offset);
      }
      frameCount = frames.size();
      // A file with a valid magic and no frames is rejected.
      if (frameCount == 0) {
        throw new IllegalStateException("invalid amr format!");
      }
      frameOffsets = new int[frameCount];
      frameSizes = new int[frameCount];
      frameGains = new int[frameCount];
      for (int i = 0; i < frameCount; i++) {
        int[] frame = frames.get(i);
        frameOffsets[i] = frame[0];
        frameSizes[i] = frame[1];
        frameGains[i] = frame[2];
      }
      // Bitrate is the file size in bits over the duration, with the divisor floored at 1 so a
      // zero duration cannot divide by zero.
      bitrate = (int) (fileLength * 8L / Math.max(1, getDuration()));
    } finally {
      AndroidUtils.closeQuietly(input);
    }
  }

  /**
   * A cut keeps the AMR magic in front of the copied frames.
   */
  @Override
  public void writeSegments(OutputStream output, String filename, List<Segment> segments)
      throws IOException {
    // The magic is chosen by sample rate, so the cut keeps the same variant as the source.
    output.write((sampleRate == 16000 ? "#!AMR-WB\n" : "#!AMR\n").getBytes("US-ASCII"));
    super.writeSegments(output, filename, segments);
  }

  @Override
  public String getFormatName() {
    return "AMR";
  }
}
