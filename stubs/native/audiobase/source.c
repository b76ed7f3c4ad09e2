/*
 * Stand-in for the decoding side of the native library "audiobase": reads WAV (PCM 8/16/24/32-bit,
 * float32, WAVE_FORMAT_EXTENSIBLE) itself and MP3 through Debian's libmpg123. Every other format is
 * answered with ERROR_FORMAT_NOT_SUPPORTED.
 */
#include "audiobase.h"

#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unistd.h>
#include <pthread.h>

static pthread_once_t mpg123_once = PTHREAD_ONCE_INIT;

static void init_mpg123(void) {
    mpg123_init();
}

static uint32_t rd32(const unsigned char *p) {
    return (uint32_t) p[0] | ((uint32_t) p[1] << 8) | ((uint32_t) p[2] << 16) | ((uint32_t) p[3] << 24);
}

static uint16_t rd16(const unsigned char *p) {
    return (uint16_t) (p[0] | (p[1] << 8));
}

FILE *open_output(const char *path) {
    const char *prefix = "/android_fd/";
    size_t n = strlen(prefix);
    if (strncmp(path, prefix, n) == 0) {
        int fd = atoi(path + n);
        int copy = dup(fd);
        if (copy < 0) {
            return NULL;
        }
        FILE *f = fdopen(copy, "wb");
        if (f == NULL) {
            close(copy);
        }
        return f;
    }
    return fopen(path, "wb");
}

static int open_wav(source_t *s, FILE *fp) {
    unsigned char hdr[12];
    if (fread(hdr, 1, 12, fp) != 12 || memcmp(hdr, "RIFF", 4) != 0 || memcmp(hdr + 8, "WAVE", 4) != 0) {
        return ERROR_STREAM_NOT_FOUND;
    }
    int have_fmt = 0;
    unsigned char ck[8];
    while (fread(ck, 1, 8, fp) == 8) {
        uint32_t size = rd32(ck + 4);
        long body = ftell(fp);
        if (memcmp(ck, "fmt ", 4) == 0) {
            unsigned char fmt[40];
            memset(fmt, 0, sizeof(fmt));
            size_t want = size < sizeof(fmt) ? size : sizeof(fmt);
            if (fread(fmt, 1, want, fp) != want || want < 16) {
                return ERROR_STREAM_NOT_FOUND;
            }
            int tag = rd16(fmt);
            s->channels = rd16(fmt + 2);
            s->rate = (int) rd32(fmt + 4);
            s->block_align = rd16(fmt + 12);
            s->bits = rd16(fmt + 14);
            if (tag == 0xFFFE && want >= 26) {
                tag = rd16(fmt + 24);
            }
            s->fmt_tag = tag;
            have_fmt = 1;
        } else if (memcmp(ck, "data", 4) == 0) {
            if (!have_fmt) {
                return ERROR_STREAM_NOT_FOUND;
            }
            if (!((s->fmt_tag == 1 && (s->bits == 8 || s->bits == 16 || s->bits == 24 || s->bits == 32))
                  || (s->fmt_tag == 3 && s->bits == 32))) {
                return ERROR_FORMAT_NOT_SUPPORTED;
            }
            if (s->channels <= 0 || s->rate <= 0) {
                return ERROR_STREAM_NOT_FOUND;
            }
            if (s->block_align <= 0) {
                s->block_align = s->channels * s->bits / 8;
            }
            fseek(fp, 0, SEEK_END);
            long end = ftell(fp);
            int64_t avail = end - body;
            if (size == 0 || size == 0xFFFFFFFFu || (int64_t) size > avail) {
                size = (uint32_t) (avail > 0 ? avail : 0);
            }
            s->data_off = body;
            s->data_frames = size / s->block_align;
            s->frames = s->data_frames;
            s->cur_frame = 0;
            s->bit_rate = s->rate * s->channels * s->bits;
            fseek(fp, body, SEEK_SET);
            s->fp = fp;
            s->kind = SRC_WAV;
            return ERROR_OK;
        }
        if (fseek(fp, body + size + (size & 1), SEEK_SET) != 0) {
            break;
        }
    }
    return ERROR_STREAM_NOT_FOUND;
}

static int looks_like_mp3(const char *path, const unsigned char *h, size_t n) {
    const char *dot = strrchr(path, '.');
    if (dot != NULL && (strcasecmp(dot, ".mp3") == 0 || strcasecmp(dot, ".mp2") == 0 || strcasecmp(dot, ".mpga") == 0)) {
        return 1;
    }
    if (n >= 3 && memcmp(h, "ID3", 3) == 0) {
        return 1;
    }
    /* MPEG audio frame sync with a layer other than the reserved 00 (which ADTS AAC uses). */
    if (n >= 2 && h[0] == 0xFF && (h[1] & 0xE0) == 0xE0 && (h[1] & 0x06) != 0) {
        return 1;
    }
    return 0;
}

static int open_mp3(source_t *s, const char *path) {
    pthread_once(&mpg123_once, init_mpg123);
    int err = 0;
    mpg123_handle *mh = mpg123_new(NULL, &err);
    if (mh == NULL) {
        return ERROR_CODEC_NOT_FOUND;
    }
    mpg123_param(mh, MPG123_ADD_FLAGS, MPG123_QUIET, 0);
    mpg123_format_none(mh);
    const long *rates;
    size_t nrates;
    mpg123_rates(&rates, &nrates);
    for (size_t i = 0; i < nrates; i++) {
        mpg123_format(mh, rates[i], MPG123_MONO | MPG123_STEREO, MPG123_ENC_SIGNED_16);
    }
    if (mpg123_open(mh, path) != MPG123_OK) {
        mpg123_delete(mh);
        return ERROR_STREAM_NOT_FOUND;
    }
    long rate;
    int channels, enc;
    if (mpg123_getformat(mh, &rate, &channels, &enc) != MPG123_OK || rate <= 0 || channels <= 0) {
        mpg123_close(mh);
        mpg123_delete(mh);
        return ERROR_FORMAT_NOT_SUPPORTED;
    }
    mpg123_format_none(mh);
    mpg123_format(mh, rate, channels, MPG123_ENC_SIGNED_16);
    mpg123_scan(mh);
    off_t len = mpg123_length(mh);
    struct mpg123_frameinfo info;
    memset(&info, 0, sizeof(info));
    mpg123_info(mh, &info);
    s->mh = mh;
    s->rate = (int) rate;
    s->channels = channels;
    s->frames = len > 0 ? (int64_t) len : -1;
    s->bit_rate = info.bitrate > 0 ? info.bitrate * 1000 : 0;
    if (info.vbr != MPG123_CBR && info.abr_rate > 0) {
        s->bit_rate = info.abr_rate * 1000;
    }
    s->cur_frame = 0;
    s->kind = SRC_MP3;
    return ERROR_OK;
}

int source_open(source_t *s, const char *path) {
    memset(s, 0, sizeof(*s));
    s->frames = -1;
    if (path == NULL) {
        return ERROR_FILE_NOT_FOUND;
    }
    FILE *fp = fopen(path, "rb");
    if (fp == NULL) {
        return ERROR_FILE_NOT_FOUND;
    }
    unsigned char head[12];
    size_t n = fread(head, 1, sizeof(head), fp);
    if (n >= 12 && memcmp(head, "RIFF", 4) == 0 && memcmp(head + 8, "WAVE", 4) == 0) {
        fseek(fp, 0, SEEK_SET);
        int r = open_wav(s, fp);
        if (r != ERROR_OK) {
            fclose(fp);
            s->fp = NULL;
            s->kind = SRC_NONE;
        }
        return r;
    }
    fclose(fp);
    if (looks_like_mp3(path, head, n)) {
        return open_mp3(s, path);
    }
    return ERROR_FORMAT_NOT_SUPPORTED;
}

static int read_wav(source_t *s, int16_t *out, int max_frames) {
    int64_t left = s->data_frames - s->cur_frame;
    if (left <= 0) {
        return 0;
    }
    int frames = max_frames < left ? max_frames : (int) left;
    int bytes = frames * s->block_align;
    if (s->raw_cap < bytes) {
        unsigned char *p = realloc(s->raw, bytes);
        if (p == NULL) {
            return ERROR_MEM;
        }
        s->raw = p;
        s->raw_cap = bytes;
    }
    size_t got = fread(s->raw, 1, bytes, s->fp);
    frames = (int) (got / s->block_align);
    int bps = s->bits / 8;
    for (int f = 0; f < frames; f++) {
        const unsigned char *fr = s->raw + (size_t) f * s->block_align;
        for (int c = 0; c < s->channels; c++) {
            const unsigned char *p = fr + c * bps;
            int v;
            if (s->fmt_tag == 3) {
                float x;
                memcpy(&x, p, 4);
                if (x > 1.0f) x = 1.0f;
                if (x < -1.0f) x = -1.0f;
                v = (int) (x * 32767.0f);
            } else if (bps == 1) {
                v = ((int) p[0] - 128) << 8;
            } else if (bps == 2) {
                v = (int16_t) rd16(p);
            } else {
                v = (int16_t) rd16(p + bps - 2);
            }
            out[f * s->channels + c] = (int16_t) v;
        }
    }
    s->cur_frame += frames;
    return frames;
}

static int read_mp3(source_t *s, int16_t *out, int max_frames) {
    size_t want = (size_t) max_frames * s->channels * 2;
    size_t total = 0;
    while (total < want) {
        size_t done = 0;
        int r = mpg123_read(s->mh, (unsigned char *) out + total, want - total, &done);
        total += done;
        if (r == MPG123_DONE) {
            break;
        }
        if (r == MPG123_NEW_FORMAT || r == MPG123_NEED_MORE) {
            continue;
        }
        if (r != MPG123_OK) {
            if (total > 0) {
                break;
            }
            return ERROR_CODEC;
        }
        if (done == 0) {
            break;
        }
    }
    int frames = (int) (total / (s->channels * 2));
    s->cur_frame += frames;
    return frames;
}

int source_read(source_t *s, int16_t *out, int max_frames) {
    if (max_frames <= 0) {
        return 0;
    }
    if (s->kind == SRC_WAV) {
        return read_wav(s, out, max_frames);
    }
    if (s->kind == SRC_MP3) {
        return read_mp3(s, out, max_frames);
    }
    return ERROR_UNINITIALIZED;
}

int64_t source_seek(source_t *s, int64_t frame) {
    if (frame < 0) {
        frame = 0;
    }
    if (s->kind == SRC_WAV) {
        if (frame > s->data_frames) {
            frame = s->data_frames;
        }
        if (fseek(s->fp, s->data_off + (long) (frame * s->block_align), SEEK_SET) != 0) {
            return ERROR_SEEK;
        }
        s->cur_frame = frame;
        return frame;
    }
    if (s->kind == SRC_MP3) {
        if (s->frames >= 0 && frame > s->frames) {
            frame = s->frames;
        }
        off_t r = mpg123_seek(s->mh, (off_t) frame, SEEK_SET);
        if (r < 0) {
            return ERROR_SEEK;
        }
        s->cur_frame = r;
        return r;
    }
    return ERROR_UNINITIALIZED;
}

void source_close(source_t *s) {
    if (s->fp != NULL) {
        fclose(s->fp);
    }
    if (s->mh != NULL) {
        mpg123_close(s->mh);
        mpg123_delete(s->mh);
    }
    free(s->raw);
    memset(s, 0, sizeof(*s));
}
