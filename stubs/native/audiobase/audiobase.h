/*
 * Stand-in for the app's JNI library "audiobase" (com.prisario.audio.AudioCodec, AudioUtils,
 * AudioStream, SoundTouch, BPMDetector). Shared declarations of the C files in this folder.
 * PCM is signed 16-bit little-endian interleaved; counts are frames; times are milliseconds.
 */
#ifndef AUDIOBASE_STANDIN_H
#define AUDIOBASE_STANDIN_H

#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <mpg123.h>

#define ERROR_UNKNOWN ((int) 0x80000001)
#define ERROR_OK 0
#define ERROR_UNINITIALIZED (-1)
#define ERROR_INITIALIZED (-2)
#define ERROR_FILE_NOT_FOUND (-3)
#define ERROR_STREAM_NOT_FOUND (-4)
#define ERROR_STREAM_CREATE (-5)
#define ERROR_CODEC_NOT_FOUND (-6)
#define ERROR_CODEC_OPEN (-7)
#define ERROR_CODEC_CONFIG (-8)
#define ERROR_CODEC (-9)
#define ERROR_SEEK (-10)
#define ERROR_RESAMPLING_CONFIG (-11)
#define ERROR_RESAMPLING (-12)
#define ERROR_MEM (-13)
#define ERROR_FORMAT_NOT_SUPPORTED (-14)

#define SRC_NONE 0
#define SRC_WAV 1
#define SRC_MP3 2

/* A decodable input: WAV parsed here, MP3 through libmpg123. */
typedef struct {
    int kind;
    FILE *fp;
    int fmt_tag;          /* 1 PCM, 3 float */
    int bits;
    int block_align;
    long data_off;
    int64_t data_frames;
    int64_t cur_frame;
    mpg123_handle *mh;
    int rate;
    int channels;
    int64_t frames;       /* total frames, -1 unknown */
    int bit_rate;         /* bits per second */
    unsigned char *raw;   /* WAV read buffer */
    int raw_cap;
} source_t;

/* Detects and opens path; returns ERROR_OK or a negative error code. */
int source_open(source_t *s, const char *path);
/* Reads up to max_frames frames of s16 interleaved at the source's rate/channels. */
int source_read(source_t *s, int16_t *out, int max_frames);
/* Seeks to a frame; returns the frame reached or a negative error. */
int64_t source_seek(source_t *s, int64_t frame);
void source_close(source_t *s);

/* Opens a FILE for writing, accepting the "/android_fd/<fd>" form. */
FILE *open_output(const char *path);

#endif
