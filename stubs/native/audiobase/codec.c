/*
 * Stand-in for com.prisario.audio.AudioCodec of the native library "audiobase".
 * Decoder: WAV / MP3 input (source.c), mapped to key_resample_channels and resampled by linear
 * interpolation to key_resample_sample_rate, delivered as s16 interleaved frames.
 * Encoder: format 1 WAV (written here), format 2 MP3 (Debian's libmp3lame); AAC, FLAC and M4A
 * answer ERROR_FORMAT_NOT_SUPPORTED.
 */
#include "audiobase.h"

#include <stdlib.h>
#include <string.h>
#include <lame/lame.h>

#define ROLE_DECODER 1
#define ROLE_ENCODER 2
#define DECODER_FRAME_SIZE 1024
#define CHUNK_FRAMES 4096

typedef struct {
    int role;
    int error;
    int is_open;
    int sample_rate;
    int channels;
    int bit_rate;
    int duration;
    int frame_size;
    int rs_rate;
    int rs_ch;

    /* decoder */
    source_t src;
    int16_t *tmp;          /* source frames as read */
    int16_t *buf;          /* source frames mapped to the output channels */
    int buf_cap;           /* frames */
    int buf_len;           /* frames */
    int64_t buf_start;     /* absolute source frame of buf[0] */
    int src_eof;
    int64_t seek_frame;    /* source frame the output restarted from */
    int64_t out_count;     /* output frames since then */

    /* encoder */
    int format;
    FILE *out;
    int64_t data_bytes;
    lame_global_flags *lame;
    unsigned char *mp3buf;
    int mp3buf_size;
    int flushed;
} codec_t;

static codec_t *get(jlong h) {
    return (codec_t *) (intptr_t) h;
}

static void put_le32(unsigned char *p, uint32_t v) {
    p[0] = v & 0xff;
    p[1] = (v >> 8) & 0xff;
    p[2] = (v >> 16) & 0xff;
    p[3] = (v >> 24) & 0xff;
}

static void put_le16(unsigned char *p, uint16_t v) {
    p[0] = v & 0xff;
    p[1] = (v >> 8) & 0xff;
}

static void wav_header(unsigned char *h, int rate, int ch, uint32_t data_bytes) {
    memcpy(h, "RIFF", 4);
    put_le32(h + 4, 36 + data_bytes);
    memcpy(h + 8, "WAVE", 4);
    memcpy(h + 12, "fmt ", 4);
    put_le32(h + 16, 16);
    put_le16(h + 20, 1);
    put_le16(h + 22, (uint16_t) ch);
    put_le32(h + 24, (uint32_t) rate);
    put_le32(h + 28, (uint32_t) (rate * ch * 2));
    put_le16(h + 32, (uint16_t) (ch * 2));
    put_le16(h + 34, 16);
    memcpy(h + 36, "data", 4);
    put_le32(h + 40, data_bytes);
}

static void write_mp3(codec_t *c, int n) {
    if (n > 0) {
        fwrite(c->mp3buf, 1, (size_t) n, c->out);
    }
}

static void encoder_flush(codec_t *c) {
    if (c->lame != NULL && !c->flushed) {
        write_mp3(c, lame_encode_flush(c->lame, c->mp3buf, c->mp3buf_size));
        c->flushed = 1;
    }
}

static void close_codec(codec_t *c) {
    if (c->role == ROLE_ENCODER) {
        if (c->out != NULL) {
            if (c->format == 1) {
                unsigned char h[44];
                wav_header(h, c->sample_rate, c->channels, (uint32_t) c->data_bytes);
                fflush(c->out);
                if (fseek(c->out, 0, SEEK_SET) == 0) {
                    fwrite(h, 1, 44, c->out);
                }
            } else if (c->lame != NULL) {
                encoder_flush(c);
                unsigned char tag[8192];
                size_t n = lame_get_lametag_frame(c->lame, tag, sizeof(tag));
                fflush(c->out);
                if (n > 0 && n <= sizeof(tag) && fseek(c->out, 0, SEEK_SET) == 0) {
                    fwrite(tag, 1, n, c->out);
                }
            }
            fclose(c->out);
            c->out = NULL;
        }
        if (c->lame != NULL) {
            lame_close(c->lame);
            c->lame = NULL;
        }
        free(c->mp3buf);
        c->mp3buf = NULL;
        c->mp3buf_size = 0;
    } else if (c->role == ROLE_DECODER) {
        source_close(&c->src);
        free(c->tmp);
        free(c->buf);
        c->tmp = NULL;
        c->buf = NULL;
        c->buf_cap = 0;
        c->buf_len = 0;
    }
    c->is_open = 0;
}

JNIEXPORT jlong JNICALL Java_com_prisario_audio_AudioCodec_create(JNIEnv *env, jclass cls, jboolean resample) {
    codec_t *c = calloc(1, sizeof(codec_t));
    if (c == NULL) {
        return 0;
    }
    c->rs_ch = -1;
    c->frame_size = DECODER_FRAME_SIZE;
    return (jlong) (intptr_t) c;
}

JNIEXPORT void JNICALL Java_com_prisario_audio_AudioCodec_release(JNIEnv *env, jclass cls, jlong h) {
    codec_t *c = get(h);
    if (c == NULL) {
        return;
    }
    if (c->is_open) {
        close_codec(c);
    }
    free(c);
}

JNIEXPORT void JNICALL Java_com_prisario_audio_AudioCodec_close(JNIEnv *env, jclass cls, jlong h) {
    codec_t *c = get(h);
    if (c != NULL && c->is_open) {
        close_codec(c);
    }
}

JNIEXPORT jboolean JNICALL Java_com_prisario_audio_AudioCodec_isOpen(JNIEnv *env, jclass cls, jlong h) {
    codec_t *c = get(h);
    return c != NULL && c->is_open;
}

static int open_decoder(codec_t *c, const char *path) {
    int r = source_open(&c->src, path);
    if (r != ERROR_OK) {
        return r;
    }
    int out_rate = c->rs_rate > 0 ? c->rs_rate : c->src.rate;
    int out_ch = c->rs_ch > 0 ? c->rs_ch : c->src.channels;
    c->tmp = malloc((size_t) CHUNK_FRAMES * c->src.channels * sizeof(int16_t));
    c->buf_cap = CHUNK_FRAMES * 2 + 2;
    c->buf = malloc((size_t) c->buf_cap * out_ch * sizeof(int16_t));
    if (c->tmp == NULL || c->buf == NULL) {
        source_close(&c->src);
        return ERROR_MEM;
    }
    c->role = ROLE_DECODER;
    c->sample_rate = out_rate;
    c->channels = out_ch;
    c->bit_rate = c->src.bit_rate;
    c->duration = c->src.frames >= 0 ? (int) (c->src.frames * 1000 / c->src.rate) : 0;
    c->frame_size = DECODER_FRAME_SIZE;
    c->buf_len = 0;
    c->buf_start = 0;
    c->src_eof = 0;
    c->seek_frame = 0;
    c->out_count = 0;
    c->is_open = 1;
    return ERROR_OK;
}

JNIEXPORT jboolean JNICALL Java_com_prisario_audio_AudioCodec_openDecoder(JNIEnv *env, jclass cls, jlong h, jstring jpath) {
    codec_t *c = get(h);
    if (c == NULL) {
        return JNI_FALSE;
    }
    if (c->is_open) {
        c->error = ERROR_INITIALIZED;
        return JNI_FALSE;
    }
    const char *path = jpath != NULL ? (*env)->GetStringUTFChars(env, jpath, NULL) : NULL;
    int r = open_decoder(c, path);
    if (path != NULL) {
        (*env)->ReleaseStringUTFChars(env, jpath, path);
    }
    c->error = r;
    return r == ERROR_OK;
}

static int open_encoder(codec_t *c, const char *path, int format) {
    if (format != 1 && format != 2) {
        return ERROR_FORMAT_NOT_SUPPORTED;
    }
    if (c->sample_rate <= 0 || c->channels <= 0 || (c->channels > 2 && format == 2)) {
        return ERROR_CODEC_CONFIG;
    }
    if (path == NULL) {
        return ERROR_FILE_NOT_FOUND;
    }
    c->format = format;
    if (format == 2) {
        c->lame = lame_init();
        if (c->lame == NULL) {
            return ERROR_CODEC_NOT_FOUND;
        }
        lame_set_in_samplerate(c->lame, c->sample_rate);
        lame_set_out_samplerate(c->lame, c->sample_rate);
        lame_set_num_channels(c->lame, c->channels);
        lame_set_mode(c->lame, c->channels == 1 ? MONO : JOINT_STEREO);
        lame_set_brate(c->lame, c->bit_rate > 0 ? c->bit_rate / 1000 : 128);
        lame_set_quality(c->lame, 5);
        lame_set_bWriteVbrTag(c->lame, 1);
        if (lame_init_params(c->lame) < 0) {
            lame_close(c->lame);
            c->lame = NULL;
            return ERROR_CODEC_OPEN;
        }
        c->mp3buf_size = 16384;
        c->mp3buf = malloc((size_t) c->mp3buf_size);
        if (c->mp3buf == NULL) {
            lame_close(c->lame);
            c->lame = NULL;
            return ERROR_MEM;
        }
        c->frame_size = 1152;
    } else {
        c->frame_size = DECODER_FRAME_SIZE;
    }
    c->out = open_output(path);
    if (c->out == NULL) {
        if (c->lame != NULL) {
            lame_close(c->lame);
            c->lame = NULL;
        }
        free(c->mp3buf);
        c->mp3buf = NULL;
        c->mp3buf_size = 0;
        return ERROR_FILE_NOT_FOUND;
    }
    if (format == 1) {
        unsigned char hdr[44];
        wav_header(hdr, c->sample_rate, c->channels, 0);
        fwrite(hdr, 1, 44, c->out);
    }
    c->data_bytes = 0;
    c->flushed = 0;
    c->role = ROLE_ENCODER;
    c->is_open = 1;
    return ERROR_OK;
}

JNIEXPORT jboolean JNICALL Java_com_prisario_audio_AudioCodec_openEncoder(JNIEnv *env, jclass cls, jlong h, jstring jpath, jint format) {
    codec_t *c = get(h);
    if (c == NULL) {
        return JNI_FALSE;
    }
    if (c->is_open) {
        c->error = ERROR_INITIALIZED;
        return JNI_FALSE;
    }
    const char *path = jpath != NULL ? (*env)->GetStringUTFChars(env, jpath, NULL) : NULL;
    int r = open_encoder(c, path, format);
    if (path != NULL) {
        (*env)->ReleaseStringUTFChars(env, jpath, path);
    }
    c->error = r;
    return r == ERROR_OK;
}

static void map_channels(const int16_t *in, int in_ch, int16_t *out, int out_ch, int frames) {
    for (int f = 0; f < frames; f++) {
        const int16_t *src = in + (size_t) f * in_ch;
        int16_t *dst = out + (size_t) f * out_ch;
        if (in_ch == out_ch) {
            memcpy(dst, src, (size_t) in_ch * sizeof(int16_t));
        } else if (out_ch == 1) {
            int sum = 0;
            for (int c = 0; c < in_ch; c++) {
                sum += src[c];
            }
            dst[0] = (int16_t) (sum / in_ch);
        } else if (in_ch == 1) {
            for (int c = 0; c < out_ch; c++) {
                dst[c] = src[0];
            }
        } else {
            for (int c = 0; c < out_ch; c++) {
                dst[c] = src[c < in_ch ? c : c % in_ch];
            }
        }
    }
}

/* Makes source frame idx available in buf (dropping frames before keep); 0 when past the end. */
static int ensure_frame(codec_t *c, int64_t idx, int64_t keep) {
    int ch = c->channels;
    while (idx >= c->buf_start + c->buf_len) {
        if (c->src_eof) {
            return 0;
        }
        if (keep > c->buf_start) {
            int64_t drop = keep - c->buf_start;
            if (drop > c->buf_len) {
                drop = c->buf_len;
            }
            memmove(c->buf, c->buf + (size_t) drop * ch, (size_t) (c->buf_len - drop) * ch * sizeof(int16_t));
            c->buf_len -= (int) drop;
            c->buf_start += drop;
        }
        if (c->buf_len + CHUNK_FRAMES > c->buf_cap) {
            int cap = c->buf_len + CHUNK_FRAMES;
            int16_t *p = realloc(c->buf, (size_t) cap * ch * sizeof(int16_t));
            if (p == NULL) {
                return -1;
            }
            c->buf = p;
            c->buf_cap = cap;
        }
        int n = source_read(&c->src, c->tmp, CHUNK_FRAMES);
        if (n < 0) {
            return n;
        }
        if (n == 0) {
            c->src_eof = 1;
            return 0;
        }
        map_channels(c->tmp, c->src.channels, c->buf + (size_t) c->buf_len * ch, ch, n);
        c->buf_len += n;
    }
    return 1;
}

static int decode(codec_t *c, int16_t *out, int max_frames) {
    int ch = c->channels;
    int64_t in_rate = c->src.rate, out_rate = c->sample_rate;
    int n = 0;
    while (n < max_frames) {
        int64_t num = c->out_count * in_rate;
        int64_t i0 = c->seek_frame + num / out_rate;
        int64_t rem = num % out_rate;
        int r = ensure_frame(c, i0, i0);
        if (r < 0) {
            return n > 0 ? n : (r == -1 ? ERROR_MEM : ERROR_CODEC);
        }
        if (r == 0) {
            break;
        }
        const int16_t *s0 = c->buf + (size_t) (i0 - c->buf_start) * ch;
        if (rem == 0) {
            memcpy(out + (size_t) n * ch, s0, (size_t) ch * sizeof(int16_t));
        } else {
            int r1 = ensure_frame(c, i0 + 1, i0);
            s0 = c->buf + (size_t) (i0 - c->buf_start) * ch;
            const int16_t *s1 = r1 > 0 ? c->buf + (size_t) (i0 + 1 - c->buf_start) * ch : s0;
            double frac = (double) rem / (double) out_rate;
            for (int k = 0; k < ch; k++) {
                double v = s0[k] + (s1[k] - s0[k]) * frac;
                out[(size_t) n * ch + k] = (int16_t) (v < 0 ? v - 0.5 : v + 0.5);
            }
        }
        c->out_count++;
        n++;
    }
    return n;
}

JNIEXPORT jint JNICALL Java_com_prisario_audio_AudioCodec_read(JNIEnv *env, jclass cls, jlong h, jbyteArray buffer, jint frames) {
    codec_t *c = get(h);
    if (c == NULL) {
        return ERROR_UNKNOWN;
    }
    if (!c->is_open || c->role != ROLE_DECODER) {
        c->error = ERROR_UNINITIALIZED;
        return ERROR_UNINITIALIZED;
    }
    jsize cap = (*env)->GetArrayLength(env, buffer) / (2 * c->channels);
    if (frames > cap) {
        frames = cap;
    }
    if (frames <= 0) {
        return 0;
    }
    jbyte *pcm = (*env)->GetByteArrayElements(env, buffer, NULL);
    int n = decode(c, (int16_t *) pcm, frames);
    (*env)->ReleaseByteArrayElements(env, buffer, pcm, 0);
    if (n < 0) {
        c->error = n;
    }
    return n;
}

JNIEXPORT jboolean JNICALL Java_com_prisario_audio_AudioCodec_seek(JNIEnv *env, jclass cls, jlong h, jint ms) {
    codec_t *c = get(h);
    if (c == NULL) {
        return JNI_FALSE;
    }
    if (!c->is_open || c->role != ROLE_DECODER) {
        c->error = ERROR_UNINITIALIZED;
        return JNI_FALSE;
    }
    int64_t frame = (int64_t) (ms < 0 ? 0 : ms) * c->src.rate / 1000;
    int64_t r = source_seek(&c->src, frame);
    if (r < 0) {
        c->error = (int) r;
        return JNI_FALSE;
    }
    c->seek_frame = r;
    c->buf_start = r;
    c->buf_len = 0;
    c->out_count = 0;
    c->src_eof = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_prisario_audio_AudioCodec_write(JNIEnv *env, jclass cls, jlong h, jbyteArray buffer, jint frames) {
    codec_t *c = get(h);
    if (c == NULL) {
        return JNI_FALSE;
    }
    if (!c->is_open || c->role != ROLE_ENCODER) {
        c->error = ERROR_UNINITIALIZED;
        return JNI_FALSE;
    }
    jsize cap = (*env)->GetArrayLength(env, buffer) / (2 * c->channels);
    if (frames > cap) {
        frames = cap;
    }
    if (frames <= 0) {
        return JNI_TRUE;
    }
    jbyte *pcm = (*env)->GetByteArrayElements(env, buffer, NULL);
    int ok = 1;
    if (c->format == 1) {
        size_t bytes = (size_t) frames * c->channels * 2;
        ok = fwrite(pcm, 1, bytes, c->out) == bytes;
        c->data_bytes += bytes;
    } else {
        int need = (int) (1.25 * frames) + 7200;
        if (need > c->mp3buf_size) {
            unsigned char *p = realloc(c->mp3buf, (size_t) need);
            if (p == NULL) {
                ok = 0;
            } else {
                c->mp3buf = p;
                c->mp3buf_size = need;
            }
        }
        if (ok) {
            int n;
            if (c->channels == 1) {
                n = lame_encode_buffer(c->lame, (short *) pcm, (short *) pcm, frames, c->mp3buf, c->mp3buf_size);
            } else {
                n = lame_encode_buffer_interleaved(c->lame, (short *) pcm, frames, c->mp3buf, c->mp3buf_size);
            }
            if (n < 0) {
                ok = 0;
            } else {
                write_mp3(c, n);
            }
        }
    }
    (*env)->ReleaseByteArrayElements(env, buffer, pcm, JNI_ABORT);
    if (!ok) {
        c->error = ERROR_CODEC;
    }
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_prisario_audio_AudioCodec_flush(JNIEnv *env, jclass cls, jlong h) {
    codec_t *c = get(h);
    if (c == NULL || !c->is_open) {
        return JNI_FALSE;
    }
    if (c->role == ROLE_ENCODER) {
        encoder_flush(c);
        fflush(c->out);
    }
    return JNI_TRUE;
}

static int *param_slot(codec_t *c, const char *key) {
    if (strcmp(key, "key_sample_rate") == 0) return &c->sample_rate;
    if (strcmp(key, "key_channels") == 0) return &c->channels;
    if (strcmp(key, "key_bit_rate") == 0) return &c->bit_rate;
    if (strcmp(key, "key_duration") == 0) return &c->duration;
    if (strcmp(key, "key_frame_size") == 0) return &c->frame_size;
    if (strcmp(key, "key_resample_sample_rate") == 0) return &c->rs_rate;
    if (strcmp(key, "key_resample_channels") == 0) return &c->rs_ch;
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_prisario_audio_AudioCodec_getParami(JNIEnv *env, jclass cls, jlong h, jstring jkey) {
    codec_t *c = get(h);
    if (c == NULL || jkey == NULL) {
        return 0;
    }
    const char *key = (*env)->GetStringUTFChars(env, jkey, NULL);
    int v = 0;
    if (strcmp(key, "key_max_output_size") == 0) {
        v = c->frame_size * 2 * (c->channels > 0 ? c->channels : 2);
    } else {
        int *slot = param_slot(c, key);
        if (slot != NULL) {
            v = *slot;
        }
    }
    (*env)->ReleaseStringUTFChars(env, jkey, key);
    return v;
}

JNIEXPORT void JNICALL Java_com_prisario_audio_AudioCodec_setParami(JNIEnv *env, jclass cls, jlong h, jstring jkey, jint value) {
    codec_t *c = get(h);
    if (c == NULL || jkey == NULL) {
        return;
    }
    const char *key = (*env)->GetStringUTFChars(env, jkey, NULL);
    int *slot = param_slot(c, key);
    if (slot != NULL) {
        *slot = value;
    }
    (*env)->ReleaseStringUTFChars(env, jkey, key);
}

JNIEXPORT jfloat JNICALL Java_com_prisario_audio_AudioCodec_getParamf(JNIEnv *env, jclass cls, jlong h, jstring jkey) {
    return (jfloat) Java_com_prisario_audio_AudioCodec_getParami(env, cls, h, jkey);
}

JNIEXPORT void JNICALL Java_com_prisario_audio_AudioCodec_setParamf(JNIEnv *env, jclass cls, jlong h, jstring jkey, jfloat value) {
    Java_com_prisario_audio_AudioCodec_setParami(env, cls, h, jkey, (jint) value);
}

JNIEXPORT jstring JNICALL Java_com_prisario_audio_AudioCodec_getParamString(JNIEnv *env, jclass cls, jlong h, jstring jkey) {
    return NULL;
}

JNIEXPORT void JNICALL Java_com_prisario_audio_AudioCodec_setParamString(JNIEnv *env, jclass cls, jlong h, jstring jkey, jstring value) {
}

JNIEXPORT jint JNICALL Java_com_prisario_audio_AudioCodec_getErrorCode(JNIEnv *env, jclass cls, jlong h) {
    codec_t *c = get(h);
    return c != NULL ? c->error : ERROR_UNKNOWN;
}

/* Used by AudioUtils.checkForSupport: true when path decodes to the given format. */
int codec_check_support(const char *path, int rate, int channels) {
    codec_t c;
    memset(&c, 0, sizeof(c));
    c.rs_rate = rate;
    c.rs_ch = channels;
    if (open_decoder(&c, path) != ERROR_OK) {
        return 0;
    }
    close_codec(&c);
    return 1;
}
