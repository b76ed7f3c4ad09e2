/*
 * Loads the android_util native library once, when the class initializes, and declares static
 * native entry points taking an application context, a launcher activity class or an activity.
 */
package com.lb.library;

import android.app.Activity;
import android.content.Context;

public class AndroidUtil {
    static{
        try {
            System.loadLibrary("android_util");
        } catch (UnsatisfiedLinkError error){
           // ignored: the native library may be missing
        }
    }
    public static final int defaultMode = 0;
    public static native void initInternal(Context applicationContext, int mode);
    public static native void start(Context applicationContext, Class<? extends Activity> launcherClass);
    public static native void end(Activity activity);
}
