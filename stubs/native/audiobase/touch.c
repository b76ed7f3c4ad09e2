/*
 * Stand-in for com.prisario.audio.SoundTouch and BPMDetector of the native library "audiobase":
 * hands tempo / pitch and BPM work on to Debian's libsoundtouch through its C API (SoundTouchDLL).
 * Counts are frames of s16 interleaved PCM.
 */
#include "audiobase.h"

#include <SoundTouchDLL.h>

static HANDLE H(jlong h) {
    return (HANDLE) (intptr_t) h;
}

JNIEXPORT jlong JNICALL Java_com_prisario_audio_SoundTouch_create(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) soundtouch_createInstance();
}

JNIEXPORT void JNICALL Java_com_prisario_audio_SoundTouch_setSampleRate(JNIEnv *env, jclass cls, jlong h, jint rate) {
    soundtouch_setSampleRate(H(h), (unsigned int) rate);
}

JNIEXPORT void JNICALL Java_com_prisario_audio_SoundTouch_setChannels(JNIEnv *env, jclass cls, jlong h, jint channels) {
    soundtouch_setChannels(H(h), (unsigned int) channels);
}

JNIEXPORT void JNICALL Java_com_prisario_audio_SoundTouch_setPitchSemiTones(JNIEnv *env, jclass cls, jlong h, jint semi) {
    soundtouch_setPitchSemiTones(H(h), (float) semi);
}

JNIEXPORT void JNICALL Java_com_prisario_audio_SoundTouch_setTempo(JNIEnv *env, jclass cls, jlong h, jdouble tempo) {
    soundtouch_setTempo(H(h), (float) tempo);
}

JNIEXPORT void JNICALL Java_com_prisario_audio_SoundTouch_putSamples(JNIEnv *env, jclass cls, jlong h, jbyteArray pcm, jint count) {
    if (count <= 0) return;
    jbyte *b = (*env)->GetByteArrayElements(env, pcm, NULL);
    soundtouch_putSamples_i16(H(h), (const short *) b, (unsigned int) count);
    (*env)->ReleaseByteArrayElements(env, pcm, b, JNI_ABORT);
}

JNIEXPORT jint JNICALL Java_com_prisario_audio_SoundTouch_receiveSamples(JNIEnv *env, jclass cls, jlong h, jbyteArray pcm, jint max) {
    if (max <= 0) return 0;
    jbyte *b = (*env)->GetByteArrayElements(env, pcm, NULL);
    unsigned int n = soundtouch_receiveSamples_i16(H(h), (short *) b, (unsigned int) max);
    (*env)->ReleaseByteArrayElements(env, pcm, b, 0);
    return (jint) n;
}

JNIEXPORT void JNICALL Java_com_prisario_audio_SoundTouch_flush(JNIEnv *env, jclass cls, jlong h) {
    soundtouch_flush(H(h));
}

JNIEXPORT void JNICALL Java_com_prisario_audio_SoundTouch_clear(JNIEnv *env, jclass cls, jlong h) {
    soundtouch_clear(H(h));
}

JNIEXPORT void JNICALL Java_com_prisario_audio_SoundTouch_release(JNIEnv *env, jclass cls, jlong h) {
    soundtouch_destroyInstance(H(h));
}

JNIEXPORT jlong JNICALL Java_com_prisario_audio_BPMDetector_create(JNIEnv *env, jclass cls, jint rate, jint channels) {
    return (jlong) (intptr_t) bpm_createInstance(channels, rate);
}

JNIEXPORT jfloat JNICALL Java_com_prisario_audio_BPMDetector_getBpm(JNIEnv *env, jclass cls, jlong h, jbyteArray pcm, jint count) {
    if (pcm != NULL && count > 0) {
        jbyte *b = (*env)->GetByteArrayElements(env, pcm, NULL);
        bpm_putSamples_i16(H(h), (const short *) b, (unsigned int) count);
        (*env)->ReleaseByteArrayElements(env, pcm, b, JNI_ABORT);
    }
    return bpm_getBpm(H(h));
}

/* The C API of libsoundtouch has no beat list, so no beats are reported. */
JNIEXPORT jint JNICALL Java_com_prisario_audio_BPMDetector_getBeats(JNIEnv *env, jclass cls, jlong h, jfloatArray positions, jfloatArray strengths, jint count) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_prisario_audio_BPMDetector_release(JNIEnv *env, jclass cls, jlong h) {
    bpm_destroyInstance(H(h));
}
