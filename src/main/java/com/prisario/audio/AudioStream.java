/*
 * Declares native bindings for reading an audio file frame by frame. create opens a path and
 * returns a handle, getParami reads the values named by the KEY_ constants, moveNextFrame fills a
 * buffer, and release frees the handle. The static block loads the native library before any
 * native method runs.
 */
package com.prisario.audio;

public class AudioStream {

    public static final String KEY_BIT_RATE = "key_bit_rate";
    public static final String KEY_CHANNELS = "key_channels";
    public static final String KEY_SAMPLE_RATE = "key_sample_rate";
    public static final String KEY_DURATION = "key_duration";
    public static final String KEY_FRAME_SIZE = "key_frame_size";
    public static final String KEY_FRAME_FILE_OFFSET = "key_frame_file_offset";
    public static final String KEY_FRAME_BYTE_SIZE = "key_frame_byte_size";
    public static final String KEY_FRAME_GAIN = "key_frame_gain";

    static {
        AudioUtils.loadLibrary();
    }

    public static native long create(String path);

    public static native int getParami(long handle, String key);


    public static native int moveNextFrame(long handle, byte[] data, int maxFrameSize);

    public static native boolean seek(long handle, int millis);

    public static native void setReadLimitDuration(long handle, int duration);

    public static native void release(long handle);


}
