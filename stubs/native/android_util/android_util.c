/*
 * Stand-in for the native library "android_util" behind com.lb.library.AndroidUtil.
 * Only start and end are supplied. initInternal is left out on purpose: what the original checks
 * cannot be known, so AppInitializer's own reaction to its absence stays in force.
 *
 * start(Context, Class): ctx.startActivity(new Intent(ctx, cls)), with FLAG_ACTIVITY_NEW_TASK
 * when ctx is not an Activity.
 * end(Activity): activity.finish(); a result set before stays.
 */
#include <jni.h>

#define FLAG_ACTIVITY_NEW_TASK 0x10000000

JNIEXPORT void JNICALL
Java_com_lb_library_AndroidUtil_start(JNIEnv *env, jclass clazz, jobject context, jclass launcherClass) {
    jclass intentClass = (*env)->FindClass(env, "android/content/Intent");
    if (intentClass == NULL) return;
    jmethodID intentInit = (*env)->GetMethodID(env, intentClass, "<init>",
                                               "(Landroid/content/Context;Ljava/lang/Class;)V");
    jobject intent = (*env)->NewObject(env, intentClass, intentInit, context, launcherClass);
    if (intent == NULL) return;

    jclass activityClass = (*env)->FindClass(env, "android/app/Activity");
    if (activityClass == NULL) return;
    if (!(*env)->IsInstanceOf(env, context, activityClass)) {
        jmethodID addFlags = (*env)->GetMethodID(env, intentClass, "addFlags", "(I)Landroid/content/Intent;");
        jobject ignored = (*env)->CallObjectMethod(env, intent, addFlags, (jint) FLAG_ACTIVITY_NEW_TASK);
        (*env)->DeleteLocalRef(env, ignored);
        if ((*env)->ExceptionCheck(env)) return;
    }

    jclass contextClass = (*env)->FindClass(env, "android/content/Context");
    if (contextClass == NULL) return;
    jmethodID startActivity = (*env)->GetMethodID(env, contextClass, "startActivity", "(Landroid/content/Intent;)V");
    (*env)->CallVoidMethod(env, context, startActivity, intent);
}

JNIEXPORT void JNICALL
Java_com_lb_library_AndroidUtil_end(JNIEnv *env, jclass clazz, jobject activity) {
    jclass activityClass = (*env)->FindClass(env, "android/app/Activity");
    if (activityClass == NULL) return;
    jmethodID finish = (*env)->GetMethodID(env, activityClass, "finish", "()V");
    (*env)->CallVoidMethod(env, activity, finish);
}
