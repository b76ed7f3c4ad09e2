/*
 * Base class for the audio format parsers. A subclass's loadFile fills frameCount and the parallel
 * frameOffsets, frameSizes and frameGains tables. The shared methods turn those tables into
 * durations, frame indexes and copied byte ranges. A static table of factories, built once when
 * the class loads, maps each file extension to the factory that creates a parser. Progress and
 * cancellation go through listener, which is cast to WaveLoader, and progress changes are posted
 * to the main handler.
 */
package app.audio.parser;

import app.base.MainHandler;
import app.privacy.AndroidUtils;
import app.ringtone.player.ProgressUpdate;
import app.ringtone.player.WaveLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SoundFile {
  public interface DecodeListener {
  }

  public interface DecoderFactory {
    SoundFile create();

    String[] getExtensions();
  }

  public static DecoderFactory[] decoderFactories = new DecoderFactory[]{
      new AmrParserFactory(),
      new Mp3ParserFactory(),
      new WavDecoderFactory(),
      new AacParserFactory()};
  public static HashMap<String, DecoderFactory> decoderByExtension = new HashMap<>();
  public static ArrayList<String> supportedExtensions = new ArrayList<>();

  static {
    // Extensions are added in factory order; if two factories claim the same extension, the later
    // one wins in the map, while the list keeps both entries.
    for (DecoderFactory decoderFactory : decoderFactories) {
      for (String extension : decoderFactory.getExtensions()) {
        supportedExtensions.add(extension);
        decoderByExtension.put(extension, decoderFactory);
      }
    }
  }

  public int bitrate;
  public int channels;
  /**
   * Must be a WaveLoader when non-null, because isCancelled and updateProgress cast it.
   */
  public DecodeListener listener;
  public int sampleRate;
  public int frameCount;
  public int fileLength;
  public int position;
  public int lastProgress;
  public int frameSize;
  public File file = null;
  public int[] frameOffsets;
  public int[] frameSizes;
  public int[] frameGains;

  /**
   * With frameSize 1152 at 44100 Hz a frame lasts about 26.12 ms, so 1000 ms maps to frame 38;
   * before a sample rate is set, the result is 0.
   */
  public int msToFrame(int ms) {
    if (sampleRate > 0) {
      return (int) (ms / (frameSize * 1000f / sampleRate));
    }
    return 0;
  }

  public int getDuration() {
    if (sampleRate > 0) {
      return (int) (frameCount * 1000f * frameSize / sampleRate);
    }
    return 0;
  }

  public boolean isCancelled() {
    if (listener != null) {
      return ((WaveLoader) listener).cancelled;
    }
    return false;
  }

  public void updateProgress(int length, int pos) {
    // Posts only when the whole-percent value changes. For example, 4000 of 100000 gives 4 and is
    // posted once, however many calls land on 4.
    int progress = (int) (100f * pos / length);
    if (lastProgress != progress) {
      lastProgress = progress;
      if (listener != null) {
        WaveLoader loader = (WaveLoader) listener;
        MainHandler.get().handler.post(new ProgressUpdate(loader, progress));
      }
    }
  }

  public int writeFrames(OutputStream outputStream, int startFrame, int numFrames)
      throws IOException {
    FileInputStream inputStream = null;
    try {
      int numFramesV = frameCount;
      int[] frameOffsetsV = frameOffsets;
      int[] frameLensV = frameSizes;
      // For an empty request or an unloaded file, nothing is opened and 0 bytes are reported.
      if ((numFrames == 0) || (numFramesV == 0) || (frameOffsetsV == null) || (frameLensV == null)) {
        return 0;
      }

      if (startFrame < 0) {
        startFrame = 0;
      }
      // The count is trimmed so that the span ends at the last loaded frame.
      if (startFrame + numFrames > numFramesV) {
        numFrames = numFramesV - startFrame;
      }
      inputStream = new FileInputStream(getPath());
      inputStream.skip(frameOffsetsV[startFrame]);

      // Calculate size / offset of all frames
      int numBytes = (frameOffsetsV[startFrame + numFrames - 1] - frameOffsetsV[startFrame]) + frameLensV[startFrame + numFrames - 1];

      // Copy data
      byte[] buffer = new byte[4096];
      int totalRead = 0;
      // The result is the number of bytes actually written, which is smaller than asked if the
      // file ends early.
      while (numBytes > 0 && totalRead < numBytes) {
        int read = inputStream.read(buffer, 0, Math.min(numBytes - totalRead, buffer.length));
        if (read > 0) {
          outputStream.write(buffer, 0, read);
        } else {
          break;
        }
        totalRead += read;
      }
      return totalRead;
    } finally {
      AndroidUtils.closeQuietly(inputStream);
    }
  }

  public String getPath() {
    return file.getPath();
  }

  public abstract String getFormatName();

  public void loadFile(File file) throws IOException {
    this.file = file;
    // The length is narrowed to int, and anything under 128 bytes is rejected before a subclass
    // starts parsing.
    this.fileLength = (int) file.length();
    if (fileLength < 128) {
      throw new IOException("File too small to parse");
    }
  }

  public void writeSegments(OutputStream output, String filename, List<Segment> segments)
      throws IOException {
    // Segment ends are exclusive, and a segment without its own decoder is copied from this file.
    // The output is flushed once at the end and left open for the caller.
    for (Segment seg : segments) {
      SoundFile decoder = seg.decoder;
      if (decoder != null) {
        decoder.writeFrames(output, seg.startFrame, seg.endFrame - seg.startFrame);
      } else {
        writeFrames(output, seg.startFrame, seg.endFrame - seg.startFrame);
      }
    }
    output.flush();
  }
}
