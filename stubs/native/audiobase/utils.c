/*
 * Stand-in for com.prisario.audio.AudioUtils of the native library "audiobase": gain, mix, fade and
 * level computed on s16 interleaved PCM (counts in frames), format checks through the decoder.
 */
#include "audiobase.h"

#include <math.h>
#include <string.h>

int codec_check_support(const char *path, int rate, int channels);

static int16_t clip16(double v) {
    if (v > 32767.0) return 32767;
    if (v < -32768.0) return -32768;
    return (int16_t) (v < 0 ? v - 0.5 : v + 0.5);
}

static int samples_in(JNIEnv *env, jbyteArray a, int count, int channels) {
    int n = count * channels;
    int cap = (*env)->GetArrayLength(env, a) / 2;
    return n < cap ? n : cap;
}

JNIEXPORT void JNICALL Java_com_prisario_audio_AudioUtils_processGain(JNIEnv *env, jclass cls, jbyteArray pcm, jint count, jint channels, jfloat gain) {
    int n = samples_in(env, pcm, count, channels);
    if (n <= 0) {
        return;
    }
    jbyte *b = (*env)->GetByteArrayElements(env, pcm, NULL);
    int16_t *s = (int16_t *) b;
    for (int i = 0; i < n; i++) {
        s[i] = clip16(s[i] * (double) gain);
    }
    (*env)->ReleaseByteArrayElements(env, pcm, b, 0);
}

JNIEXPORT void JNICALL Java_com_prisario_audio_AudioUtils_processMix(JNIEnv *env, jclass cls, jbyteArray one, jbyteArray another, jint count, jint channels) {
    int n = samples_in(env, one, count, channels);
    int m = samples_in(env, another, count, channels);
    if (m < n) {
        n = m;
    }
    if (n <= 0) {
        return;
    }
    jbyte *a = (*env)->GetByteArrayElements(env, one, NULL);
    jbyte *b = (*env)->GetByteArrayElements(env, another, NULL);
    int16_t *x = (int16_t *) a;
    const int16_t *y = (const int16_t *) b;
    for (int i = 0; i < n; i++) {
        int v = x[i] + y[i];
        x[i] = (int16_t) (v > 32767 ? 32767 : (v < -32768 ? -32768 : v));
    }
    (*env)->ReleaseByteArrayElements(env, another, b, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, one, a, 0);
}

/*
 * Linear ramp over a fade region of totalFrameLength frames; processed is the position of the
 * block's first frame inside that region (it may be negative, so a fade-out can start inside a
 * block). Gain is clamped to [0, 1]: before a fade-in region 0, after it 1; before a fade-out 1,
 * after it 0.
 */
JNIEXPORT void JNICALL Java_com_prisario_audio_AudioUtils_processFade(JNIEnv *env, jclass cls, jbyteArray pcm, jint count, jint channels, jlong total, jlong processed, jboolean fadeIn) {
    if (total <= 0 || channels <= 0) {
        return;
    }
    int n = samples_in(env, pcm, count, channels) / channels;
    if (n <= 0) {
        return;
    }
    jbyte *b = (*env)->GetByteArrayElements(env, pcm, NULL);
    int16_t *s = (int16_t *) b;
    for (int f = 0; f < n; f++) {
        double pos = (double) (processed + f) / (double) total;
        if (pos < 0) pos = 0;
        if (pos > 1) pos = 1;
        double g = fadeIn ? pos : 1.0 - pos;
        if (g >= 1.0) {
            continue;
        }
        for (int c = 0; c < channels; c++) {
            s[f * channels + c] = clip16(s[f * channels + c] * g);
        }
    }
    (*env)->ReleaseByteArrayElements(env, pcm, b, 0);
}

/* RMS level of the 16-bit samples in bytes [start, start + length), 0..1. */
JNIEXPORT jfloat JNICALL Java_com_prisario_audio_AudioUtils_getNormalizedLevel(JNIEnv *env, jclass cls, jbyteArray pcm, jint start, jint length) {
    int cap = (*env)->GetArrayLength(env, pcm);
    if (start < 0) start = 0;
    if (start + length > cap) length = cap - start;
    int n = length / 2;
    if (n <= 0) {
        return 0;
    }
    jbyte *b = (*env)->GetByteArrayElements(env, pcm, NULL);
    const unsigned char *p = (const unsigned char *) b + start;
    double sum = 0;
    for (int i = 0; i < n; i++) {
        int16_t v = (int16_t) (p[2 * i] | (p[2 * i + 1] << 8));
        sum += (double) v * v;
    }
    (*env)->ReleaseByteArrayElements(env, pcm, b, JNI_ABORT);
    double level = sqrt(sum / n) / 32768.0;
    return (jfloat) (level > 1 ? 1 : level);
}

JNIEXPORT jboolean JNICALL Java_com_prisario_audio_AudioUtils_checkForSupport(JNIEnv *env, jclass cls, jstring jpath, jint rate, jint channels) {
    if (jpath == NULL) {
        return JNI_FALSE;
    }
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    int ok = codec_check_support(path, rate, channels);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_prisario_audio_AudioUtils_printFormatInfo(JNIEnv *env, jclass cls, jstring jpath) {
    if (jpath == NULL) {
        return;
    }
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    source_t s;
    int r = source_open(&s, path);
    if (r == ERROR_OK) {
        fprintf(stderr, "audiobase: %s: %s, %d Hz, %d ch, %lld frames, %d bps\n", path,
                s.kind == SRC_WAV ? "wav" : "mp3", s.rate, s.channels, (long long) s.frames, s.bit_rate);
        source_close(&s);
    } else {
        fprintf(stderr, "audiobase: %s: error %d\n", path, r);
    }
    (*env)->ReleaseStringUTFChars(env, jpath, path);
}

JNIEXPORT void JNICALL Java_com_prisario_audio_AudioUtils_s16ToFloat(JNIEnv *env, jclass cls, jbyteArray src, jfloatArray dst, jint count, jint channels) {
    int n = samples_in(env, src, count, channels);
    int cap = (*env)->GetArrayLength(env, dst);
    if (n > cap) n = cap;
    if (n <= 0) return;
    jbyte *b = (*env)->GetByteArrayElements(env, src, NULL);
    jfloat *f = (*env)->GetFloatArrayElements(env, dst, NULL);
    const int16_t *s = (const int16_t *) b;
    for (int i = 0; i < n; i++) {
        f[i] = s[i] / 32768.0f;
    }
    (*env)->ReleaseFloatArrayElements(env, dst, f, 0);
    (*env)->ReleaseByteArrayElements(env, src, b, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_prisario_audio_AudioUtils_s16ToMonoFloat(JNIEnv *env, jclass cls, jbyteArray src, jfloatArray dst, jint count, jint channels) {
    if (channels <= 0) return;
    int n = samples_in(env, src, count, channels) / channels;
    int cap = (*env)->GetArrayLength(env, dst);
    if (n > cap) n = cap;
    if (n <= 0) return;
    jbyte *b = (*env)->GetByteArrayElements(env, src, NULL);
    jfloat *f = (*env)->GetFloatArrayElements(env, dst, NULL);
    const int16_t *s = (const int16_t *) b;
    for (int i = 0; i < n; i++) {
        int sum = 0;
        for (int c = 0; c < channels; c++) sum += s[i * channels + c];
        f[i] = sum / (32768.0f * channels);
    }
    (*env)->ReleaseFloatArrayElements(env, dst, f, 0);
    (*env)->ReleaseByteArrayElements(env, src, b, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_prisario_audio_AudioUtils_s16ToMonoS16(JNIEnv *env, jclass cls, jbyteArray src, jbyteArray dst, jint count, jint channels) {
    if (channels <= 0) return;
    int n = samples_in(env, src, count, channels) / channels;
    int cap = (*env)->GetArrayLength(env, dst) / 2;
    if (n > cap) n = cap;
    if (n <= 0) return;
    jbyte *b = (*env)->GetByteArrayElements(env, src, NULL);
    jbyte *d = (*env)->GetByteArrayElements(env, dst, NULL);
    const int16_t *s = (const int16_t *) b;
    int16_t *o = (int16_t *) d;
    for (int i = 0; i < n; i++) {
        int sum = 0;
        for (int c = 0; c < channels; c++) sum += s[i * channels + c];
        o[i] = (int16_t) (sum / channels);
    }
    (*env)->ReleaseByteArrayElements(env, dst, d, 0);
    (*env)->ReleaseByteArrayElements(env, src, b, JNI_ABORT);
}
