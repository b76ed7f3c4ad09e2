/*
 * Stand-in for com.prisario.audio.AudioStream of the native library "audiobase": walks the
 * compressed frames of an MP3 (Layer III, MPEG 1/2/2.5; gain = the side info's global_gain, 0..255)
 * or 1152-frame blocks of a WAV (gain = RMS scaled to 0..255), reporting each frame's file offset,
 * byte size and gain. Other formats cannot be opened (create returns 0).
 */
#include "audiobase.h"

#include <math.h>
#include <stdlib.h>
#include <string.h>

#define WAV_BLOCK 1152

typedef struct {
    int rate;
    int channels;
    int bit_rate;
    int duration;
    int frame_samples;
    int count;
    int cap;
    int *offsets;
    int *sizes;
    int *gains;
    int index;      /* frame reported by the last moveNextFrame, -1 before the first */
    int limit;      /* frames available to moveNextFrame */
    char *path;
} stream_t;

static const int BR_V1[16] = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
static const int BR_V2[16] = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
static const int SR[3][3] = {{44100, 48000, 32000}, {22050, 24000, 16000}, {11025, 12000, 8000}};

static int add_frame(stream_t *s, int off, int size, int gain) {
    if (s->count == s->cap) {
        int cap = s->cap ? s->cap * 2 : 1024;
        int *o = realloc(s->offsets, cap * sizeof(int));
        if (o == NULL) return 0;
        s->offsets = o;
        int *z = realloc(s->sizes, cap * sizeof(int));
        if (z == NULL) return 0;
        s->sizes = z;
        int *g = realloc(s->gains, cap * sizeof(int));
        if (g == NULL) return 0;
        s->gains = g;
        s->cap = cap;
    }
    s->offsets[s->count] = off;
    s->sizes[s->count] = size;
    s->gains[s->count] = gain;
    s->count++;
    return 1;
}

static unsigned bits_at(const unsigned char *p, int bit, int n) {
    unsigned v = 0;
    for (int i = 0; i < n; i++) {
        int b = bit + i;
        v = (v << 1) | ((p[b >> 3] >> (7 - (b & 7))) & 1);
    }
    return v;
}

/* Parses a Layer III header at p; returns the frame length or 0. */
static int parse_header(const unsigned char *p, int *rate, int *ch, int *samples, int *kbps, int *version) {
    if (p[0] != 0xFF || (p[1] & 0xE0) != 0xE0) return 0;
    int ver = (p[1] >> 3) & 3;      /* 0 = 2.5, 2 = 2, 3 = 1 */
    int layer = (p[1] >> 1) & 3;    /* 1 = Layer III */
    if (ver == 1 || layer != 1) return 0;
    int bri = p[2] >> 4, sri = (p[2] >> 2) & 3, pad = (p[2] >> 1) & 1;
    if (bri == 0 || bri == 15 || sri == 3) return 0;
    int v = ver == 3 ? 0 : (ver == 2 ? 1 : 2);
    *rate = SR[v][sri];
    *kbps = v == 0 ? BR_V1[bri] : BR_V2[bri];
    *ch = ((p[3] >> 6) & 3) == 3 ? 1 : 2;
    *samples = v == 0 ? 1152 : 576;
    *version = v;
    return (v == 0 ? 144000 : 72000) * *kbps / *rate + pad;
}

static int scan_mp3(stream_t *s, const unsigned char *d, long n) {
    long pos = 0;
    if (n >= 10 && memcmp(d, "ID3", 3) == 0) {
        long size = ((d[6] & 0x7F) << 21) | ((d[7] & 0x7F) << 14) | ((d[8] & 0x7F) << 7) | (d[9] & 0x7F);
        pos = 10 + size + ((d[5] & 0x10) ? 10 : 0);
    }
    long long total_samples = 0, kbps_sum = 0;
    while (pos + 4 <= n) {
        int rate, ch, samples, kbps, v;
        int len = parse_header(d + pos, &rate, &ch, &samples, &kbps, &v);
        if (len <= 4 || pos + len > n + 1) {
            pos++;
            continue;
        }
        /* Before the first frame, insist that the next header follows, against false syncs. */
        if (s->count == 0 && pos + len + 4 <= n) {
            int r2, c2, s2, k2, v2;
            if (parse_header(d + pos + len, &r2, &c2, &s2, &k2, &v2) == 0) {
                pos++;
                continue;
            }
        }
        int side = pos + 4 + (((d[pos + 1] & 1) == 0) ? 2 : 0);
        int gain = 0;
        if (side + 8 <= n) {
            int bit;
            if (v == 0) {
                bit = ch == 1 ? 9 + 5 + 4 + 21 : 9 + 3 + 8 + 21;
            } else {
                bit = ch == 1 ? 8 + 1 + 21 : 8 + 2 + 21;
            }
            gain = (int) bits_at(d + side, bit, 8);
        }
        if (!add_frame(s, (int) pos, len, gain)) return 0;
        if (s->count == 1) {
            s->rate = rate;
            s->channels = ch;
            s->frame_samples = samples;
        }
        total_samples += samples;
        kbps_sum += kbps;
        pos += len;
    }
    if (s->count == 0 || s->rate <= 0) return 0;
    s->bit_rate = (int) (kbps_sum / s->count * 1000);
    s->duration = (int) (total_samples * 1000 / s->rate);
    return 1;
}

static int scan_wav(stream_t *s, const char *path) {
    source_t src;
    if (source_open(&src, path) != ERROR_OK || src.kind != SRC_WAV) {
        if (src.kind != SRC_NONE) source_close(&src);
        return 0;
    }
    int16_t *pcm = malloc((size_t) WAV_BLOCK * src.channels * sizeof(int16_t));
    if (pcm == NULL) {
        source_close(&src);
        return 0;
    }
    s->rate = src.rate;
    s->channels = src.channels;
    s->bit_rate = src.bit_rate;
    s->frame_samples = WAV_BLOCK;
    int64_t frame = 0;
    int n;
    while ((n = source_read(&src, pcm, WAV_BLOCK)) > 0) {
        double sum = 0;
        for (int i = 0; i < n * src.channels; i++) sum += (double) pcm[i] * pcm[i];
        double rms = sqrt(sum / (n * src.channels)) / 32768.0;
        int gain = (int) (rms * 255.0 + 0.5);
        if (gain > 255) gain = 255;
        if (!add_frame(s, (int) (src.data_off + frame * src.block_align), n * src.block_align, gain)) break;
        frame += n;
    }
    s->duration = (int) (frame * 1000 / src.rate);
    free(pcm);
    source_close(&src);
    return s->count > 0;
}

static void free_stream(stream_t *s) {
    free(s->offsets);
    free(s->sizes);
    free(s->gains);
    free(s->path);
    free(s);
}

JNIEXPORT jlong JNICALL Java_com_prisario_audio_AudioStream_create(JNIEnv *env, jclass cls, jstring jpath) {
    if (jpath == NULL) return 0;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    stream_t *s = calloc(1, sizeof(stream_t));
    int ok = 0;
    FILE *fp = s != NULL ? fopen(path, "rb") : NULL;
    if (fp != NULL) {
        unsigned char head[12];
        size_t hn = fread(head, 1, sizeof(head), fp);
        if (hn >= 12 && memcmp(head, "RIFF", 4) == 0 && memcmp(head + 8, "WAVE", 4) == 0) {
            fclose(fp);
            ok = scan_wav(s, path);
        } else {
            fseek(fp, 0, SEEK_END);
            long n = ftell(fp);
            fseek(fp, 0, SEEK_SET);
            unsigned char *d = n > 0 ? malloc((size_t) n + 8) : NULL;
            if (d != NULL && fread(d, 1, (size_t) n, fp) == (size_t) n) {
                memset(d + n, 0, 8);
                ok = scan_mp3(s, d, n);
            }
            free(d);
            fclose(fp);
        }
    }
    if (!ok) {
        (*env)->ReleaseStringUTFChars(env, jpath, path);
        if (s != NULL) free_stream(s);
        return 0;
    }
    s->index = -1;
    s->limit = s->count;
    s->path = strdup(path);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return (jlong) (intptr_t) s;
}

JNIEXPORT jint JNICALL Java_com_prisario_audio_AudioStream_getParami(JNIEnv *env, jclass cls, jlong h, jstring jkey) {
    stream_t *s = (stream_t *) (intptr_t) h;
    if (s == NULL || jkey == NULL) return 0;
    const char *key = (*env)->GetStringUTFChars(env, jkey, NULL);
    int v = 0;
    int i = s->index;
    int valid = i >= 0 && i < s->count;
    if (strcmp(key, "key_bit_rate") == 0) v = s->bit_rate;
    else if (strcmp(key, "key_channels") == 0) v = s->channels;
    else if (strcmp(key, "key_sample_rate") == 0) v = s->rate;
    else if (strcmp(key, "key_duration") == 0) v = s->duration;
    else if (strcmp(key, "key_frame_size") == 0) v = s->frame_samples;
    else if (strcmp(key, "key_frame_file_offset") == 0) v = valid ? s->offsets[i] : 0;
    else if (strcmp(key, "key_frame_byte_size") == 0) v = valid ? s->sizes[i] : 0;
    else if (strcmp(key, "key_frame_gain") == 0) v = valid ? s->gains[i] : 0;
    (*env)->ReleaseStringUTFChars(env, jkey, key);
    return v;
}

JNIEXPORT jint JNICALL Java_com_prisario_audio_AudioStream_moveNextFrame(JNIEnv *env, jclass cls, jlong h, jbyteArray data, jint max) {
    stream_t *s = (stream_t *) (intptr_t) h;
    if (s == NULL) return ERROR_UNINITIALIZED;
    if (s->index + 1 >= s->limit) {
        s->index = s->limit;
        return 0;
    }
    s->index++;
    int size = s->sizes[s->index];
    if (data != NULL && max > 0 && s->path != NULL) {
        FILE *fp = fopen(s->path, "rb");
        if (fp != NULL) {
            int n = size < max ? size : max;
            jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
            fseek(fp, s->offsets[s->index], SEEK_SET);
            size_t got = fread(b, 1, (size_t) n, fp);
            (void) got;
            (*env)->ReleaseByteArrayElements(env, data, b, 0);
            fclose(fp);
        }
    }
    return size;
}

JNIEXPORT jboolean JNICALL Java_com_prisario_audio_AudioStream_seek(JNIEnv *env, jclass cls, jlong h, jint ms) {
    stream_t *s = (stream_t *) (intptr_t) h;
    if (s == NULL || s->rate <= 0) return JNI_FALSE;
    long long frame = (long long) (ms < 0 ? 0 : ms) * s->rate / 1000 / s->frame_samples;
    if (frame > s->count) frame = s->count;
    s->index = (int) frame - 1;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_prisario_audio_AudioStream_setReadLimitDuration(JNIEnv *env, jclass cls, jlong h, jint ms) {
    stream_t *s = (stream_t *) (intptr_t) h;
    if (s == NULL || s->rate <= 0) return;
    if (ms < 0) {
        s->limit = s->count;
        return;
    }
    long long frames = ((long long) ms * s->rate / 1000 + s->frame_samples - 1) / s->frame_samples;
    s->limit = frames < s->count ? (int) frames : s->count;
}

JNIEXPORT void JNICALL Java_com_prisario_audio_AudioStream_release(JNIEnv *env, jclass cls, jlong h) {
    stream_t *s = (stream_t *) (intptr_t) h;
    if (s != NULL) free_stream(s);
}
