/*
 * Declares the Java side of a native audio codec. The static block loads the native library when
 * the class is first used. create returns a handle that every other method takes, so calls are
 * valid only between create and release. The int constants pick an output format for openEncoder,
 * the negative codes are what getErrorCode reports, and the string keys name parameters that the
 * getParam and setParam methods read and write.
 */
package com.prisario.audio;

public class AudioCodec {
    static {
        AudioUtils.loadLibrary();
    }

    public static final int AUDIO_FORMAT_WAV = 1;
    public static final int AUDIO_FORMAT_MP3 = 2;
    public static final int AUDIO_FORMAT_AAC = 3;
    public static final int AUDIO_FORMAT_FLAC = 4;
    public static final int AUDIO_FORMAT_M4A = 5;

    /**
     * Every error code except ERROR_OK is negative; this hex value sets the sign bit, so it is
     * negative too and lies far from the small codes below.
     */
    public static final int ERROR_UNKNOWN = 0x80000001;
    public static final int ERROR_OK = 0;
    public static final int ERROR_UNINITIALIZED = -1;
    public static final int ERROR_INITIALIZED = -2;
    public static final int ERROR_FILE_NOT_FOUND = -3;
    public static final int ERROR_STREAM_NOT_FOUND = -4;
    public static final int ERROR_STREAM_CREATE = -5;
    public static final int ERROR_CODEC_NOT_FOUND = -6;
    public static final int ERROR_CODEC_OPEN = -7;
    public static final int ERROR_CODEC_CONFIG = -8;
    public static final int ERROR_CODEC = -9;
    public static final int ERROR_SEEK = -10;
    public static final int ERROR_RESAMPLING_CONFIG = -11;
    public static final int ERROR_RESAMPLING = -12;
    public static final int ERROR_MEM = -13;
    public static final int ERROR_FORMAT_NOT_SUPPORTED = -14;

    public static final String KEY_SAMPLE_RATE = "key_sample_rate";
    public static final String KEY_CHANNELS = "key_channels";
    public static final String KEY_BIT_RATE = "key_bit_rate";
    public static final String KEY_DURATION = "key_duration";
    public static final String KEY_FRAME_SIZE = "key_frame_size";
    public static final String KEY_MAX_OUTPUT_SIZE = "key_max_output_size";
    public static final String KEY_RESAMPLE_CHANNELS = "key_resample_channels";
    public static final String KEY_RESAMPLE_SAMPLE_RATE = "key_resample_sample_rate";


    /**
     * The processors in this document treat a handle of zero as no instance and skip release for
     * it.
     */
    public static native long create(boolean resample); // 创建音频实例

    public static native void release(long handle); // 释放音频实例资源

    public static native void close(long handle); // 关闭当前打开的文件句柄

    public static native boolean isOpen(long handle); // 当前是否有打开的句柄

    public static native boolean openDecoder(long handle, String path);//打开解码文件

    public static native boolean openEncoder(long handle, String path, int format);

    public static native int read(long handle, byte[] buffer, int bufferSize);

    public static native boolean seek(long handle, int timeMs);

    public static native boolean write(long handle, byte[] buffer, int bufferSize);

    public static native boolean flush(long handle);

    /**
     * The processors read sample rate, channel count and frame size from their own handle this
     * way.
     */
    public static native int getParami(long handle, String key);

    public static native void setParami(long handle, String key, int value);

    public static native float getParamf(long handle, String key);

    public static native void setParamf(long handle, String key, float value);

    public static native String getParamString(long handle, String key);

    public static native void setParamString(long handle, String key, String value);

    /**
     * The merger and mixer call this on a source handle after a negative read, to build the
     * exception they throw.
     */
    public static native int getErrorCode(long handle);
}
