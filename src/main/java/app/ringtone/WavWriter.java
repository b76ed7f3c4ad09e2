/*
 * Writes 16-bit PCM audio as a WAV file. Audio bytes pass straight to out, while a
 * RandomAccessFile opened on path writes the 44-byte RIFF header at the file's start. The header
 * lands in front of the data only when path names the file that out writes. Each write adds to
 * dataSize and, while updateHeaderOnWrite is true, patches both size fields. close patches them
 * one last time and closes both streams.
 */
package app.ringtone;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class WavWriter extends OutputStream {
    public int channels;
    public int sampleRate;
    public int bitsPerSample;
    public int dataSize;
    public OutputStream out;
    public String path;
    public RandomAccessFile file;
    public boolean updateHeaderOnWrite = true;
    public boolean closed;

    public WavWriter(OutputStream out, String path, int sampleRate, int channels) throws IOException {
        this.out = out;
        this.path = path;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = 16;

        byte[] header = new byte[44];
        // Forty-four zero bytes reserve the header space in out, so audio data starts at offset
        // 44.
        this.out.write(header);

        this.file = new RandomAccessFile(this.path, "rw");

        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
        // dataSize is still 0 here, so LEN starts as 36.
        int LEN = 36 + dataSize;
        int headerLen = 16;
        // Format code 1 marks uncompressed PCM, and 16 is the length of the fmt chunk body.
        short formatC = 1;
        short chansNum = (short) this.channels;
        int sampleRateHz = this.sampleRate;
        // For 44100 Hz stereo this gives 2 * 44100 * 2 = 176400 bytes per second, and a block
        // align of 4 bytes per frame.
        int bytesPerSecond = this.channels * sampleRateHz * (this.bitsPerSample >> 3);
        short blockAlign = (short) (this.channels * (this.bitsPerSample >> 3));
        short sampleBits = (short) this.bitsPerSample;
        int dataLength = this.dataSize;

        LEN = swapInt(LEN);
        headerLen = swapInt(headerLen);
        formatC = swapShort(formatC);
        chansNum = swapShort(chansNum);
        sampleRateHz = swapInt(sampleRateHz);
        bytesPerSecond = swapInt(bytesPerSecond);
        blockAlign = swapShort(blockAlign);
        sampleBits = swapShort(sampleBits);
        dataLength = swapInt(dataLength);

        this.file.seek(0L);
        this.file.write(new byte[]{'R', 'I', 'F', 'F'});
        this.file.writeInt(LEN);
        this.file.write(new byte[]{'W', 'A', 'V', 'E'});
        this.file.write(new byte[]{'f', 'm', 't', ' '});
        this.file.writeInt(headerLen);
        this.file.writeShort(formatC);
        this.file.writeShort(chansNum);
        this.file.writeInt(sampleRateHz);
        this.file.writeInt(bytesPerSecond);
        this.file.writeShort(blockAlign);
        this.file.writeShort(sampleBits);
        this.file.write(new byte[]{'d', 'a', 't', 'a'});
        this.file.writeInt(dataLength);
    }

    // RandomAccessFile writes big-endian, the header needs little-endian values
    public final int swapInt(int v) {
        // Reverses the four bytes, so 36 (0x00000024) becomes 0x24000000, which writeInt emits as
        // the bytes 24 00 00 00.
        return ((v & 0xFF) << 24) + ((v & 0xFF00) << 8) + ((v & 0xFF0000) >> 8) + ((v & 0xFF000000) >> 24);
    }

    public final short swapShort(short v) {
        return (short) (((v & 0xFF) << 8) + ((v & 0xFF00) >> 8));
    }

    public final void updateHeader() {
        try {
            int LEN = 36 + dataSize;
            int dataLength = dataSize;

            LEN = swapInt(LEN);
            dataLength = swapInt(dataLength);

            // Offset 4 holds the RIFF size and offset 40 the data chunk size. Errors here are only
            // printed, so a failed patch does not stop the write that called it.
            file.seek(4L);
            file.writeInt(LEN);
            file.seek(40L);
            file.writeInt(dataLength);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() throws IOException {
        // The closed flag makes any later close return at once.
        if (closed) {
            return;
        }
        closed = true;
        updateHeader();
        file.close();
        out.close();
    }

    @Override
    public void flush() throws IOException {
        // Only out is flushed; header patches go straight through the RandomAccessFile.
        out.flush();
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        dataSize++;

        // With header updates on, every call does two seeks and two int writes, so writing single
        // bytes is far costlier than writing arrays.
        if (updateHeaderOnWrite) {
            updateHeader();
        }
    }

    @Override
    public void write(byte[] b) throws IOException {
        out.write(b);
        dataSize += b.length;

        if (updateHeaderOnWrite) {
            updateHeader();
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        dataSize += len;

        if (updateHeaderOnWrite) {
            updateHeader();
        }
    }
}
