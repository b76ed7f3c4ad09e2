/*
 * Parses the RIFF chunk list up to the data chunk and keeps only 16-bit PCM. It then reads the
 * data in blocks, recording each block's offset, length and level in the SoundFile tables.
 * Cancellation is polled per block. A file that ends early, including one with no data chunk,
 * surfaces as "Truncated WAV file". Writing buffers the copied PCM in memory so the header can
 * carry its size.
 */
package app.audio.parser;

import app.privacy.AndroidUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Reads a PCM WAV file as blocks of 1152 sample frames: each block's file offset and byte size,
 * and its level (RMS in dB over a 96 dB range, scaled to 0..255) for the waveform. Writing
 * segments puts a WAV header before the copied PCM, so a cut is a playable file.
 */
public class WavDecoder extends SoundFile {
  /**
   * Sample frames per block; for stereo 16-bit audio, a block is 1152 * 2 * 2 = 4608 bytes.
   */
  public static final int BLOCK_FRAMES = 1152;
  public int bitsPerSample;
  public int formatTag;
  /**
   * The file offset of the first PCM byte, just after the data chunk header.
   */
  public int dataOffset;
  public int dataSize;

  @Override
  public void loadFile(File file) throws IOException {
    super.loadFile(file);
    DataInputStream input = null;
    try {
      input = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
      byte[] tag = new byte[4];
      input.readFully(tag);
      if (!"RIFF".equals(new String(tag, "US-ASCII"))) {
        throw new IOException("Not a RIFF file");
      }
      // The RIFF size field is read and ignored; the real file length is used instead.
      readLE32(input);
      input.readFully(tag);
      if (!"WAVE".equals(new String(tag, "US-ASCII"))) {
        throw new IOException("Not a WAVE file");
      }
      // Twelve bytes have been consumed: the RIFF tag, the size and the WAVE tag.
      int offset = 12;
      boolean hasFormat = false;
      while (true) {
        input.readFully(tag);
        int size = readLE32(input);
        offset += 8;
        String name = new String(tag, "US-ASCII");
        if ("fmt ".equals(name)) {
          formatTag = readLE16(input);
          channels = readLE16(input);
          sampleRate = readLE32(input);
          // Byte rate and block align are skipped because both are recomputed from channels and
          // bit depth.
          readLE32(input);
          readLE16(input);
          bitsPerSample = readLE16(input);
          // Skips any fmt bytes past the 16 just read, plus a pad byte for odd sizes; for example,
          // size 18 skips 2.
          skipFully(input, size - 16 + (size & 1));
          hasFormat = true;
        } else if ("data".equals(name)) {
          dataOffset = offset;
          // The size is clamped to the bytes actually in the file, so a header that overstates it
          // cannot run past the end.
          dataSize = Math.min(size, fileLength - offset);
          break;
        } else {
          skipFully(input, size + (size & 1));
        }
        // Chunks are padded to even length, so an odd size advances one extra byte.
        offset += size + (size & 1);
      }
      // PCM (1) or WAVE_FORMAT_EXTENSIBLE holding 16-bit PCM
      if (!hasFormat || (formatTag != 1 && formatTag != 0xFFFE) || bitsPerSample != 16
          || channels <= 0 || sampleRate <= 0) {
        throw new IOException("Unsupported WAV format");
      }
      frameSize = BLOCK_FRAMES;
      // The result is in kilobits per second; for example, 44100 Hz stereo gives 44100*2*16/1000 =
      // 1411.
      bitrate = sampleRate * channels * bitsPerSample / 1000;
      int blockBytes = BLOCK_FRAMES * channels * 2;
      // Rounds up so a partial last block still counts; for example, 10000 bytes in 4608-byte
      // blocks gives 3 blocks.
      frameCount = (dataSize + blockBytes - 1) / blockBytes;
      frameOffsets = new int[frameCount];
      frameSizes = new int[frameCount];
      frameGains = new int[frameCount];
      byte[] block = new byte[blockBytes];
      for (int i = 0; i < frameCount; i++) {
        if (isCancelled()) {
          throw new IllegalStateException("Operation is cancel!");
        }
        // Only the last block can be shorter than blockBytes.
        int length = Math.min(blockBytes, dataSize - i * blockBytes);
        input.readFully(block, 0, length);
        double sum = 0;
        int samples = length / 2;
        for (int j = 0; j + 1 < length; j += 2) {
          // A little-endian signed sample: the high byte keeps its sign and the low byte is
          // masked.
          short s = (short) ((block[j] & 0xff) | (block[j + 1] << 8));
          sum += (double) s * s;
        }
        double rms = samples > 0 ? Math.sqrt(sum / samples) : 0;
        // Silence, or an empty block, is pinned to -96 dB, the bottom of the range.
        double db = rms > 0 ? 20 * Math.log10(rms / 32768d) : -96;
        frameOffsets[i] = dataOffset + i * blockBytes;
        frameSizes[i] = length;
        // Maps -96..0 dB onto 0..255. For example, -48 dB gives 127, and anything outside the
        // range is clamped.
        frameGains[i] = (int) Math.max(0, Math.min(255, (db + 96) * 255 / 96));
        updateProgress(frameCount, i + 1);
      }
    } catch (EOFException e) {
      throw new IOException("Truncated WAV file", e);
    } finally {
      AndroidUtils.closeQuietly(input);
    }
  }

  @Override
  public void writeSegments(OutputStream output, String filename, List<Segment> segments)
      throws IOException {
    // The PCM goes to a buffer first because the header needs the total size before any byte is
    // written.
    ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    super.writeSegments(pcm, filename, segments);
    int size = pcm.size();
    byte[] header = new byte[44];
    putTag(header, 0, "RIFF");
    // The RIFF size is everything after its own first 8 bytes: 36 header bytes plus the data.
    putLE32(header, 4, 36 + size);
    putTag(header, 8, "WAVE");
    putTag(header, 12, "fmt ");
    putLE32(header, 16, 16);
    // Format 1 is plain PCM. The high byte of each 16-bit field stays 0 from array initialisation.
    header[20] = 1;
    header[22] = (byte) channels;
    putLE32(header, 24, sampleRate);
    putLE32(header, 28, sampleRate * channels * 2);
    // Block align is bytes per sample frame for 16-bit audio, for example 4 for stereo.
    header[32] = (byte) (channels * 2);
    header[34] = 16;
    putTag(header, 36, "data");
    putLE32(header, 40, size);
    output.write(header);
    pcm.writeTo(output);
    output.flush();
  }

  private static void putTag(byte[] b, int at, String tag) {
    for (int i = 0; i < 4; i++) {
      b[at + i] = (byte) tag.charAt(i);
    }
  }

  private static void putLE32(byte[] b, int at, int v) {
    // Least significant byte first, as every RIFF integer is stored.
    b[at] = (byte) v;
    b[at + 1] = (byte) (v >> 8);
    b[at + 2] = (byte) (v >> 16);
    b[at + 3] = (byte) (v >> 24);
  }

  private static int readLE16(DataInputStream in) throws IOException {
    int a = in.readUnsignedByte();
    int b = in.readUnsignedByte();
    return a | (b << 8);
  }

  private static int readLE32(DataInputStream in) throws IOException {
    // The low 16 bits come first in the file; a value with bit 31 set comes out negative as an
    // int.
    return readLE16(in) | (readLE16(in) << 16);
  }

  private static void skipFully(DataInputStream in, int n) throws IOException {
    while (n > 0) {
      // skipBytes may skip fewer bytes than asked, so the loop repeats. A return of 0 means the
      // stream ended.
      int skipped = in.skipBytes(n);
      if (skipped <= 0) {
        throw new EOFException();
      }
      n -= skipped;
    }
  }

  @Override
  public String getFormatName() {
    return "WAV";
  }
}
