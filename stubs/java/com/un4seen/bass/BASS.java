/*
 * Stand-in for the BASS audio library (un4seen, com.un4seen.bass.BASS, native libbass).
 * Called members only. Decoding streams really decode the file (WAV through javax.sound.sampled,
 * MP3 through jlayer), so lengths, positions and levels come from the file. Playing to a speaker
 * is a device: play / pause / volume keep state only.
 */
package com.un4seen.bass;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class BASS {
    public static final int BASS_OK = 0;
    public static final int BASS_ERROR_FILEOPEN = 2;
    public static final int BASS_ERROR_HANDLE = 5;
    public static final int BASS_ERROR_POSITION = 7;
    public static final int BASS_ERROR_INIT = 8;
    public static final int BASS_ERROR_ILLPARAM = 20;
    public static final int BASS_ERROR_NOTAVAIL = 37;
    public static final int BASS_ERROR_FILEFORM = 41;
    public static final int BASS_ERROR_ENDED = 45;
    public static final int BASS_ERROR_UNKNOWN = -1;

    public static final int BASS_SAMPLE_LOOP = 4;
    public static final int BASS_STREAM_DECODE = 0x200000;
    public static final int BASS_ATTRIB_VOL = 2;
    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_ACTIVE_STALLED = 2;
    public static final int BASS_ACTIVE_PAUSED = 3;
    public static final int BASS_LEVEL_MONO = 1;
    public static final int BASS_POS_BYTE = 0;

    public static class Utils {
        public static int MAKELONG(int low, int high) {
            return (low & 0xffff) | (high << 16);
        }

        public static int LOWORD(int value) {
            return value & 0xffff;
        }

        public static int HIWORD(int value) {
            return (value >>> 16) & 0xffff;
        }
    }

    /** One stream: the whole file as signed 16-bit interleaved PCM, and its play state. */
    static final class Stream {
        final int flags;
        final int rate;
        final int channels;
        final short[] pcm;
        final long frames;
        long position;
        int state = BASS_ACTIVE_STOPPED;
        float volume = 1f;

        Stream(int flags, int rate, int channels, short[] pcm, int length) {
            this.flags = flags;
            this.rate = rate;
            this.channels = channels;
            this.pcm = pcm;
            this.frames = length / channels;
        }

        boolean isDecode() {
            return (flags & BASS_STREAM_DECODE) != 0;
        }

        int bytesPerFrame() {
            return channels * 2;
        }

        /** Mono mix of one frame, -1..1. */
        float mono(long frame) {
            int base = (int) (frame * channels);
            int sum = 0;
            for (int c = 0; c < channels; c++) {
                sum += pcm[base + c];
            }
            return sum / (channels * 32768f);
        }
    }

    private static final Map<Integer, Stream> streams = new HashMap<>();
    private static int nextHandle = 1;
    private static boolean initialized;
    private static final ThreadLocal<Integer> lastError = new ThreadLocal<Integer>() {
        @Override
        protected Integer initialValue() {
            return BASS_OK;
        }
    };

    static boolean error(int code) {
        lastError.set(code);
        return false;
    }

    static void ok() {
        lastError.set(BASS_OK);
    }

    static synchronized Stream get(int handle) {
        Stream stream = streams.get(handle);
        if (stream == null) {
            error(BASS_ERROR_HANDLE);
        }
        return stream;
    }

    public static synchronized boolean BASS_Init(int device, int freq, int flags) {
        initialized = true;
        ok();
        return true;
    }

    public static int BASS_ErrorGetCode() {
        return lastError.get();
    }

    public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        synchronized (BASS.class) {
            if (!initialized) {
                error(BASS_ERROR_INIT);
                return 0;
            }
        }
        if (file == null || !new File(file).isFile()) {
            error(BASS_ERROR_FILEOPEN);
            return 0;
        }
        Stream stream;
        try {
            stream = decodeWave(file, flags);
            if (stream == null) {
                stream = decodeMpeg(file, flags);
            }
        } catch (IOException e) {
            error(BASS_ERROR_FILEOPEN);
            return 0;
        }
        if (stream == null) {
            error(BASS_ERROR_FILEFORM);
            return 0;
        }
        synchronized (BASS.class) {
            int handle = nextHandle++;
            streams.put(handle, stream);
            ok();
            return handle;
        }
    }

    private static Stream decodeWave(String file, int flags) throws IOException {
        AudioInputStream source;
        try {
            source = AudioSystem.getAudioInputStream(new File(file));
        } catch (UnsupportedAudioFileException e) {
            return null;
        }
        try {
            AudioFormat format = source.getFormat();
            AudioFormat target = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, format.getSampleRate(), 16,
                    format.getChannels(), format.getChannels() * 2, format.getSampleRate(), false);
            AudioInputStream pcm;
            if (format.matches(target)) {
                pcm = source;
            } else if (AudioSystem.isConversionSupported(target, format)) {
                pcm = AudioSystem.getAudioInputStream(target, source);
            } else {
                return null;
            }
            byte[] bytes = readAll(pcm);
            short[] samples = new short[bytes.length / 2];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
            }
            int channels = Math.max(1, format.getChannels());
            int length = samples.length - samples.length % channels;
            return new Stream(flags, Math.round(format.getSampleRate()), channels, samples, length);
        } finally {
            source.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[64 * 1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Stream decodeMpeg(String file, int flags) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        Bitstream bitstream = new Bitstream(in);
        try {
            Decoder decoder = new Decoder();
            short[] samples = new short[1 << 16];
            int length = 0;
            int rate = 0;
            int channels = 0;
            Header header;
            while ((header = bitstream.readFrame()) != null) {
                SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                if (channels == 0) {
                    channels = output.getChannelCount();
                    rate = output.getSampleFrequency();
                }
                int n = output.getBufferLength();
                if (length + n > samples.length) {
                    samples = java.util.Arrays.copyOf(samples, Math.max(samples.length * 2, length + n));
                }
                System.arraycopy(output.getBuffer(), 0, samples, length, n);
                length += n;
                bitstream.closeFrame();
            }
            if (channels == 0 || length == 0) {
                return null;
            }
            return new Stream(flags, rate, channels, samples, length - length % channels);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                bitstream.close();
            } catch (Exception ignored) {
            }
            in.close();
        }
    }

    public static synchronized boolean BASS_StreamFree(int handle) {
        if (streams.remove(handle) == null) {
            return error(BASS_ERROR_HANDLE);
        }
        ok();
        return true;
    }

    public static synchronized boolean BASS_ChannelPlay(int handle, boolean restart) {
        Stream stream = get(handle);
        if (stream == null) {
            return false;
        }
        if (stream.isDecode()) {
            return error(BASS_ERROR_NOTAVAIL);
        }
        if (restart) {
            stream.position = 0;
        }
        stream.state = BASS_ACTIVE_PLAYING;
        ok();
        return true;
    }

    public static synchronized boolean BASS_ChannelPause(int handle) {
        Stream stream = get(handle);
        if (stream == null) {
            return false;
        }
        if (stream.isDecode()) {
            return error(BASS_ERROR_NOTAVAIL);
        }
        if (stream.state != BASS_ACTIVE_PLAYING) {
            return error(24);
        }
        stream.state = BASS_ACTIVE_PAUSED;
        ok();
        return true;
    }

    public static synchronized boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        Stream stream = get(handle);
        if (stream == null) {
            return false;
        }
        if (attrib != BASS_ATTRIB_VOL) {
            return error(BASS_ERROR_ILLPARAM);
        }
        stream.volume = value;
        ok();
        return true;
    }

    public static synchronized int BASS_ChannelIsActive(int handle) {
        Stream stream = get(handle);
        if (stream == null) {
            return BASS_ACTIVE_STOPPED;
        }
        ok();
        if (stream.isDecode()) {
            return stream.position < stream.frames ? BASS_ACTIVE_PLAYING : BASS_ACTIVE_STOPPED;
        }
        return stream.state;
    }

    /**
     * Peak level of the next {@code length} seconds. On a decoding stream the call consumes that
     * data, as BASS does.
     */
    public static synchronized boolean BASS_ChannelGetLevelEx(int handle, float[] levels, float length, int flags) {
        Stream stream = get(handle);
        if (stream == null) {
            return false;
        }
        if (length <= 0 || levels == null || levels.length == 0) {
            return error(BASS_ERROR_ILLPARAM);
        }
        if (!stream.isDecode() && stream.state != BASS_ACTIVE_PLAYING) {
            return error(24);
        }
        if (stream.position >= stream.frames) {
            return error(BASS_ERROR_ENDED);
        }
        long count = Math.max(1, Math.round((double) length * stream.rate));
        long end = Math.min(stream.frames, stream.position + count);
        boolean mono = (flags & BASS_LEVEL_MONO) != 0 || levels.length < stream.channels;
        if (mono) {
            float peak = 0f;
            for (long f = stream.position; f < end; f++) {
                peak = Math.max(peak, Math.abs(stream.mono(f)));
            }
            levels[0] = Math.min(1f, peak);
        } else {
            for (int c = 0; c < stream.channels; c++) {
                float peak = 0f;
                for (long f = stream.position; f < end; f++) {
                    peak = Math.max(peak, Math.abs(stream.pcm[(int) (f * stream.channels + c)] / 32768f));
                }
                levels[c] = Math.min(1f, peak);
            }
        }
        if (stream.isDecode()) {
            stream.position = end;
        }
        ok();
        return true;
    }

    public static synchronized long BASS_ChannelGetLength(int handle, int mode) {
        Stream stream = get(handle);
        if (stream == null) {
            return -1;
        }
        if (mode != BASS_POS_BYTE) {
            error(BASS_ERROR_NOTAVAIL);
            return -1;
        }
        ok();
        return stream.frames * stream.bytesPerFrame();
    }

    public static synchronized long BASS_ChannelGetPosition(int handle, int mode) {
        Stream stream = get(handle);
        if (stream == null) {
            return -1;
        }
        if (mode != BASS_POS_BYTE) {
            error(BASS_ERROR_NOTAVAIL);
            return -1;
        }
        ok();
        return stream.position * stream.bytesPerFrame();
    }

    public static synchronized boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Stream stream = get(handle);
        if (stream == null) {
            return false;
        }
        if (mode != BASS_POS_BYTE) {
            return error(BASS_ERROR_NOTAVAIL);
        }
        long frame = pos / stream.bytesPerFrame();
        if (pos < 0 || frame > stream.frames) {
            return error(BASS_ERROR_POSITION);
        }
        stream.position = frame;
        ok();
        return true;
    }

    public static synchronized double BASS_ChannelBytes2Seconds(int handle, long pos) {
        Stream stream = get(handle);
        if (stream == null || pos < 0) {
            if (stream != null) {
                error(BASS_ERROR_ILLPARAM);
            }
            return -1;
        }
        ok();
        return (double) pos / ((double) stream.rate * stream.bytesPerFrame());
    }

    public static synchronized long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        Stream stream = get(handle);
        if (stream == null) {
            return -1;
        }
        ok();
        return (long) (pos * stream.rate) * stream.bytesPerFrame();
    }

    /** Mono samples of a stream between two frames, for the BPM detector; null on a bad handle. */
    static synchronized float[] monoRange(int handle, long startFrame, long endFrame, int[] rateOut) {
        Stream stream = get(handle);
        if (stream == null) {
            return null;
        }
        long start = Math.max(0, Math.min(startFrame, stream.frames));
        long end = Math.max(start, Math.min(endFrame, stream.frames));
        float[] out = new float[(int) (end - start)];
        for (int i = 0; i < out.length; i++) {
            out[i] = stream.mono(start + i);
        }
        rateOut[0] = stream.rate;
        stream.position = end;
        return out;
    }
}
