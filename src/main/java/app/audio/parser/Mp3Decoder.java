/*
 * Builds the per-frame offset, byte-size and gain tables for an MP3 file. loadFile first asks the
 * AudioStream library for the stream's parameters and walks its frames one at a time. If any step
 * of that throws, it falls back to scanning the raw bytes for MPEG audio frame headers itself.
 * Both paths fill the inherited frameOffsets, frameSizes, frameGains and frameCount, report
 * progress through updateProgress, and end in an exception once isCancelled turns true.
 * writeFrames then hands off to SoundFile's byte-range copy.
 */
package app.audio.parser;

import android.util.Log;

import app.base.Logger;
import app.privacy.AndroidUtils;

import com.prisario.audio.AudioStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class Mp3Decoder extends SoundFile {
  private static final String TAG = "myout";

  /**
   * Bitrates in kbps, indexed by the 4-bit bitrate field of a frame header; the entries at 0 and
   * 15 are the indexes the header scan rejects.
   */
  public static int[] bitrateTableV1 =
      new int[]{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
  public static int[] bitrateTableV2 =
      new int[]{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
  /**
   * Sample rates in Hz, indexed by the 2-bit sample-rate field; index 3 is rejected by the header
   * scan.
   */
  public static int[] sampleRateTableV1 = new int[]{44100, 48000, 32000, 0};
  public static int[] sampleRateTableV2 = new int[]{22050, 24000, 16000, 0};
  /**
   * Smallest and largest frame gain seen by the header scan; the library path never sets them.
   */
  public int minGain;
  public int maxGain;
  /**
   * Allocated length of the three frame arrays during the header scan, which may be larger than
   * frameCount.
   */
  public int frameCapacity;
  /**
   * Running sum of the table bitrate of every accepted frame, later divided by frameCount to give
   * the average bitrate.
   */
  public int bitrateSum;

  @Override
  public void loadFile(File file) throws IOException {
    // Files under 128 bytes throw here, before the try, so neither the library path nor the header
    // scan runs for them.
    super.loadFile(file);
    boolean handled = false;
    // Zero means no native stream was opened; the finally block releases only a non-zero handle,
    // on success and on failure alike.
    long libHandle = 0;
    try {
      // A missing file is caught below like any other failure, so the error then comes from the
      // header scan's FileInputStream.
      if (!file.exists())
        throw new FileNotFoundException();
      libHandle = AudioStream.create(file.getAbsolutePath());
      boolean isError = (libHandle == 0);

      if (isError)
        throw new IllegalStateException("Cant't open the stream.");

      sampleRate = AudioStream.getParami(libHandle, "key_sample_rate");
      channels = AudioStream.getParami(libHandle, "key_channels");
      bitrate = AudioStream.getParami(libHandle, "key_bit_rate");
      // Dividing by 1000 keeps bitrate on the kbps scale that the header scan also stores.
      bitrate /= 1000;
      frameSize = AudioStream.getParami(libHandle, "key_frame_size");
      Logger.logVerbose(TAG, "mSampleRate = " + sampleRate);
      Logger.logVerbose(TAG, "mChannels = " + channels);
      Logger.logVerbose(TAG, "mBitrate = " + bitrate);
      int duration = AudioStream.getParami(libHandle, "key_duration");
      // These values feed the division below; zero or negative ones abort to the header scan.
      if (duration <= 0 || sampleRate <= 0 || frameSize <= 0)
        throw new IllegalStateException();
      // Duration divided by the length of one frame in ms. For example, 10000 ms at frameSize 1152
      // and 44100 Hz gives 10000 / 26.12, which is 382 frames.
      int estimatedFrameCount = (int) (duration / (frameSize * 1000f / sampleRate));
      Logger.logVerbose(TAG, "estimate numFrames = " + estimatedFrameCount);
      // The extra 1000 slots let the lists hold more frames than the estimate before they have to
      // regrow.
      int listCapacity = estimatedFrameCount + 1000;
      ArrayList<Integer> frameOffsets = new ArrayList<Integer>(listCapacity);
      ArrayList<Integer> frameSizes = new ArrayList<Integer>(listCapacity);
      ArrayList<Integer> frameGains = new ArrayList<Integer>(listCapacity);
      frameCount = 0;
      int seekFrame = 0;
      int ret;
      while (true) {
        // A positive result means a frame is ready and zero ends the stream; a negative result is
        // turned into an error after the loop.
        ret = AudioStream.moveNextFrame(libHandle, null, 0);
        if (ret <= 0)
          break;
        if (isCancelled())
          throw new IllegalStateException("Loading is Cancelled.");
        updateProgress(estimatedFrameCount, seekFrame);
        int fo = AudioStream.getParami(libHandle, "key_frame_file_offset");
        int fs = AudioStream.getParami(libHandle, "key_frame_byte_size");
        int fg = AudioStream.getParami(libHandle, "key_frame_gain");
        frameOffsets.add(fo);
        frameSizes.add(fs);
        frameGains.add(fg);
        frameCount++;
        seekFrame++;
      }
      // Thrown inside the try, so a library error also leads to the header scan instead of leaving
      // the method.
      if (ret < 0)
        throw new IllegalStateException("Unknown Error Occured.");
      // Unboxes into inherited arrays sized exactly to frameCount.
      this.frameOffsets = new int[frameCount];
      this.frameSizes = new int[frameCount];
      this.frameGains = new int[frameCount];
      for (int i = 0; i < frameCount; i++) {
        this.frameOffsets[i] = frameOffsets.get(i);
        this.frameSizes[i] = frameSizes.get(i);
        this.frameGains[i] = frameGains.get(i);
      }
      Log.v(TAG, "mNumFrames = " + frameCount);
      updateProgress(estimatedFrameCount, estimatedFrameCount);
      handled = true;
    } catch (Exception e) {
      Logger.logException("setReadFile2", e);
      // After a failure the header scan below runs; a cancelled load throws instead
      if (isCancelled())
        throw new IllegalStateException("Operation is cancel!");
    } finally {
      if (libHandle != 0) {
        AudioStream.release(libHandle);
      }
    }
    // Past this point the library path has failed, so the frame tables and counters are reset
    // before the scan.
    if (handled)
      return;


    frameCount = 0;
    // The arrays start small and are resized once they fill, using an estimate for the whole file.
    frameCapacity = 64;

    frameOffsets = new int[frameCapacity];
    frameSizes = new int[frameCapacity];
    frameGains = new int[frameCapacity];
    bitrateSum = 0;
    // The bounds start inverted so that the first frame sets both.
    minGain = 255;
    maxGain = 0;
    // Each frame is counted as 1152 samples for duration and ms-to-frame conversions.
    frameSize = 1152;
    FileInputStream inputStream = null;
    try {
      inputStream = new FileInputStream(file);
      // Holds the 4-byte header plus the following bytes that the gain value is read from.
      byte[] buffer = new byte[12];
      int oldOffset = 0;
      int bytesRead = 0;
      // oldOffset is the file position of buffer[0], so the loop stops once fewer than 12 bytes
      // remain past it.
      while (!isCancelled() && oldOffset < fileLength - buffer.length) {
        // Fills only the missing tail; after a shift, bytesRead counts the bytes already kept at
        // the front.
        while (bytesRead < buffer.length) {
          bytesRead += inputStream.read(buffer, bytesRead, buffer.length - bytesRead);
        }
        // Look for the next 0xFF sync byte
        int i = 0;
        while (i < buffer.length && buffer[i] != (byte) 0xff) {
          i++;
        }
        // Shift the sync byte to the start of the buffer
        if (i > 0) {
          // When no 0xFF is found, i is 12, nothing is copied, and the whole buffer is discarded
          // before a fresh read.
          for (int j = 0; j < (buffer.length - i); j++) {
            buffer[j] = buffer[j + i];
          }
          oldOffset += i;
          bytesRead = buffer.length - i;
          continue;
        }
        int mpgVersion = -1;
        // MPEG Version 1.0
        if (buffer[1] == (byte) 0xfa || buffer[1] == (byte) 0xfb) {
          mpgVersion = 1;
          // MPEG Version 2.0
        } else if (buffer[1] == (byte) 0xf2 || buffer[1] == (byte) 0xf3) {
          mpgVersion = 2;
        }
        if (mpgVersion == -1) {
          // Illegal sync shift it 8 bits and we'll find another
          for (int j = 0; j < buffer.length - 1; j++) {
            buffer[j] = buffer[j + 1];
          }
          oldOffset += 1;
          bytesRead = buffer.length - 1;
          continue;
        }
        // Bits 7-4 of the third header byte give the bitrate index, and bits 3-2 give the
        // sample-rate index.
        int bitrateIndex = (buffer[2] & 0xF0) >> 4;
        int sampleRateIndex = (buffer[2] & 0x0C) >> 2;
        if (bitrateIndex == 0 || bitrateIndex == 15 || sampleRateIndex == 3) {
          // Illegal header shift it 16 bits and we'll find another
          for (int j = 0; j < buffer.length - 2; j++) {
            buffer[j] = buffer[j + 2];
          }
          oldOffset += 2;
          bytesRead = buffer.length - 2;
          continue;
        }
        // We've found a likely frame header
        this.sampleRate = mpgVersion == 1 ? sampleRateTableV1[sampleRateIndex]
            : sampleRateTableV2[sampleRateIndex];
        // Bit 1 of the third byte adds one padding byte to this frame.
        int padding = ((buffer[2] & 0x02) >> 1);
        // For example, 128 kbps at 44100 Hz gives 144000 * 128 / 44100 = 417 bytes, or 418 when
        // padded.
        int currentFrameSize = (144000 * (mpgVersion == 1 ? bitrateTableV1[bitrateIndex] :
            bitrateTableV2[bitrateIndex]) / sampleRate) + padding;
        int gain = 0;
        // Both channel-mode bits set means mono. The 8-bit gain is then taken from a bit field
        // that spans two of bytes 8 to 11, at a position that depends on the version and the
        // channel mode.
        if ((buffer[3] & 0xC0) == 0xC0) {
          // MONO
          channels = 1;
          if (mpgVersion == 1) {
            gain = ((buffer[10] & 0x01) << 7) + ((buffer[11] & 0xFE) >> 1);
          } else {
            gain = ((buffer[9] & 0x03) << 6) + ((buffer[10] & 0xFC) >> 2);
          }
        } else {
          channels = 2;
          if (mpgVersion == 1) {
            gain = ((buffer[9] & 0x7F) << 1) + ((buffer[10] & 0x80) >> 7);
          } else {
            gain = ((buffer[8] & 0x7F) >> 0) + ((buffer[9] & 0x80) >> 6);
          }
        }
        bitrateSum += mpgVersion == 1 ? bitrateTableV1[bitrateIndex] : bitrateTableV2[bitrateIndex];
        // The frame's offset is the file position of its header.
        frameOffsets[frameCount] = oldOffset;
        frameSizes[frameCount] = currentFrameSize;
        frameGains[frameCount] = gain;
        minGain = Math.min(minGain, gain);
        maxGain = Math.max(maxGain, gain);
        frameCount++;
        if (frameCount == frameCapacity) {
          bitrate = bitrateSum / frameCount;
          // Estimate the total number of frames with a 10% margin
          int estimatedNumFrames = (fileLength / bitrate * sampleRate / 144000 * 11) / 10;
          // For example, a 4,000,000-byte file at 128 kbps and 44100 Hz gives 4000000/128 = 31250,
          // times 44100 over 144000 = 9570, plus 10% = 10527, which is larger than doubling 64 to
          // 128.
          int newFrameCapacity = (frameCapacity * 2 > estimatedNumFrames) ?
              frameCapacity * 2 :
              estimatedNumFrames;
          int[] newFrameOffsets = new int[newFrameCapacity];
          int[] newFrameLens = new int[newFrameCapacity];
          int[] newFrameGains = new int[newFrameCapacity];
          for (i = 0; i < frameCount; i++) {
            newFrameOffsets[i] = frameOffsets[i];
            newFrameLens[i] = frameSizes[i];
            newFrameGains[i] = frameGains[i];
          }
          frameOffsets = newFrameOffsets;
          frameSizes = newFrameLens;
          frameGains = newFrameGains;
          frameCapacity = newFrameCapacity;
        }
        // The 12 header bytes were already read, so only the rest of the frame is skipped;
        // bytesRead = 0 forces a full read at the next header.
        inputStream.skip(currentFrameSize - buffer.length);
        oldOffset += currentFrameSize;
        bytesRead = 0;
        updateProgress(fileLength, oldOffset);
      }
    } finally {
      AndroidUtils.closeQuietly(inputStream);
    }
    // The average of the table bitrates over all accepted frames, or 0 when no header was found.
    bitrate = frameCount > 0 ? bitrateSum / frameCount : 0;
    updateProgress(fileLength, frameSize);
    // The scan loop exits quietly on cancel, so the cancellation is raised here, after the stream
    // is closed.
    if (isCancelled()) {
      throw new IllegalStateException("Operation is cancel!");
    }
  }

  @Override
  public int writeFrames(OutputStream outputStream, int startFrame, int numFrames)
      throws IOException {
    // Frame 0 is never copied: a start of 0 is moved to 1 before the shared byte-range copy.
    return super.writeFrames(outputStream, startFrame == 0 ? 1 : startFrame, numFrames);
  }

  @Override
  public String getFormatName() {
    return "MP3";
  }
}
