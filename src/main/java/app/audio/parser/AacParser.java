/*
 * Scans a raw AAC file as a series of ADTS frames. For each frame it records the byte offset, the
 * size and a value taken from the frame's last byte. It then derives the sample rate, the channel
 * count and the bitrate. loadFile first rejects files that begin like an MP4 ftyp box. It then
 * reopens the file and repeatedly calls findNextFrame, which realigns on the sync word and
 * validates the header with parseHeader. The inherited position counter advances both while
 * searching and while skipping frame bodies. Progress and cancellation go through the SoundFile
 * base.
 */
package app.audio.parser;

import app.privacy.AndroidUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AacParser extends SoundFile {
    /**
     * Indexed by the ADTS sampling-frequency index. parseHeader rejects indices above 12, so
     * lookups stay within these 13 entries.
     */
    public static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};

    @Override
    public String getFormatName() {
        return "AAC";
    }

    @Override
    public void loadFile(File file) throws IOException {
        super.loadFile(file);
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            byte[] data = new byte[8];
            input.read(data, 0, 8);
            // A zero first byte with ftyp at bytes 4 to 7 marks an MP4 container, and such a file
            // is refused.
            if (data[0] == 0) {
                if (data[4] == 'f' && data[5] == 't' && data[6] == 'y' && data[7] == 'p') {
                    throw new IOException("Unknown file format");
                }
            }
        } finally {
            AndroidUtils.closeQuietly(input);
        }

        try {
            input = new FileInputStream(file);
            boolean first = true;
            AdtsHeader header = new AdtsHeader();
            byte[] headerBuffer = new byte[7];
            byte[] oneBuffer = new byte[1];
            // Reset because the loop below counts frames into this field.
            frameCount = 0;
            List<Integer> offsets = new ArrayList<>();
            List<Integer> sizes = new ArrayList<>();
            List<Integer> frames = new ArrayList<>();
            while (!isCancelled() && findNextFrame(input, header, headerBuffer)) {
                if (first) {
                    // Rate and channels are taken from the first valid header only.
                    sampleRate = SAMPLE_RATES[header.sampleRateIndex];
                    channels = header.channelConfig;
                    first = false;
                }

                // findNextFrame leaves the stream just past the 7-byte header, so the body is
                // frameLength minus 7; for example, a 378-byte frame has a 371-byte body.
                int frameSize = header.frameLength - headerBuffer.length;
                // All but the last body byte are skipped, and that byte is read on its own. A
                // short skip or read aborts with IllegalStateException.
                if (input.skip(frameSize - 1) != frameSize - 1) {
                    throw new IllegalStateException();
                }
                if (input.read(oneBuffer, 0, 1) != 1) {
                    throw new IllegalStateException();
                }
                // position already includes the 7 header bytes counted by findNextFrame, so after
                // this it points just past the frame.
                position += frameSize;
                // Adding 128 to the signed byte maps -128..127 onto 0..255.
                int j = oneBuffer[0] + 128;
                if (j < 0) {
                    j = 0;
                }
                if (j > 255) {
                    j = 255;
                }
                frames.add(j);
                // Offset of the frame start, since position now points past its end.
                offsets.add(position - header.frameLength);
                sizes.add(header.frameLength);
                frameCount++;

                updateProgress(fileLength, position);
            }
            // Fails here when no valid ADTS frame was found, or when the scan was cancelled before
            // the first one.
            if (frameCount == 0) {
                throw new IllegalStateException("invalid aac format!");
            }

            // The lists are copied into the base-class arrays, indexed by frame number.
            frameOffsets = new int[frameCount];
            frameSizes = new int[frameCount];
            frameGains = new int[frameCount];
            for (int a = 0; a < frameCount; a++) {
                frameOffsets[a] = offsets.get(a);
                frameSizes[a] = sizes.get(a);
                frameGains[a] = frames.get(a);
            }
            frameSize = 1024;
            // Bits per second from the file size and getDuration, with the factor 1000 treating
            // the duration as milliseconds; for example, 480000 bytes over 30000 gives 128000.
            bitrate = (int) (fileLength * 8L * 1000 / getDuration());
            updateProgress(fileLength, frameSize);

            // A cancellation during the scan ends as an error even when frames were found.
            if (isCancelled()) {
                throw new IllegalStateException("Operation is cancel!");
            }
        } finally {
            AndroidUtils.closeQuietly(input);
        }
    }

    // Reads until an ADTS sync word starts the buffer and a valid header is parsed from it.
    public final boolean findNextFrame(FileInputStream is, AdtsHeader header, byte[] buffer) {
        try {
            int length = buffer.length;
            int pos;
            // Each pass fills buffer[offset..6] from the stream. After a shift, offset is the
            // number of bytes kept and length the number still needed. A short read or a
            // cancellation ends the search with false.
            for (int offset = 0; !isCancelled() && is.read(buffer, offset, length) == length;
                    offset = buffer.length - pos, length = buffer.length - offset) {
                // Counts every byte consumed, including bytes dropped while resyncing.
                position += length;
                for (pos = 0; pos < buffer.length - 1; pos++) {
                    // Matches 0xFF in the first byte and 0xF in the high nibble of the second, the
                    // 12-bit ADTS sync word.
                    int syncWord = ((buffer[pos] & 0xff) << 8) | (buffer[pos + 1] & 0xff);
                    syncWord = syncWord & 0xffff & 0xfff0;
                    if (syncWord == 0xfff0) {
                        // A sync word found later in the buffer stops the scan, so the bytes from
                        // pos onward are moved to the front and the header is completed by the
                        // next read.
                        if (pos != 0) {
                            break;
                        }
                        // A sync word at position 0 with an invalid header is passed over, and the
                        // search continues at the next byte.
                        if (parseHeader(header, buffer)) {
                            return true;
                        }
                    }
                }
                // When no sync word was found, pos ends at 6 and only the last byte is kept, since
                // it could be the first half of a sync word.
                int remain = buffer.length - pos;
                if (remain > 0 && pos > 0) {
                    for (int i = 0; i < remain; i++) {
                        buffer[i] = buffer[i + pos];
                    }
                }
            }
        } catch (Exception e) {
            // I/O errors are printed and reported as no further frame.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unpacks the fixed ADTS header: a 12-bit sync word, a 4-bit sampling index, a 3-bit channel
     * configuration split across bytes 2 and 3, and a 13-bit frame length across bytes 3 to 5. The
     * header is valid only with sync 0xFFF, index 0 to 12, nonzero channels and a length above the
     * 7 header bytes.
     */
    public final boolean parseHeader(AdtsHeader header, byte[] byteBuffer) {
        header.syncWord = ((byteBuffer[0] & 0xff) << 4) | ((byteBuffer[1] & 0xF0) >> 4);
        header.sampleRateIndex = ((byteBuffer[2] & 0x3C) >> 2);
        header.channelConfig = ((byteBuffer[2] & 0x01) << 2) | ((byteBuffer[3] & 0xC0) >> 6);
        // For example, bytes 3 to 5 of 0x80, 0x2F, 0x40 give (0 << 11) | (47 << 3) | 2 = 378.
        header.frameLength = ((byteBuffer[3] & 0x03) << 11)
                | ((byteBuffer[4] & 0xFF) << 3)
                | ((byteBuffer[5] & 0xE0) >> 5);
        boolean valid = true;
        if (header.syncWord != 0xfff) {
            valid = false;
        }
        if (header.sampleRateIndex > 12) {
            valid = false;
        }
        if (header.channelConfig == 0) {
            valid = false;
        }
        if (header.frameLength <= 7) {
            valid = false;
        }
        return valid;
    }

    /**
     * Holds the fields of one parsed header; loadFile reuses a single instance for every frame.
     */
    public static class AdtsHeader {
        public int syncWord;
        public int sampleRateIndex;
        public int channelConfig;
        public int frameLength;
    }
}
