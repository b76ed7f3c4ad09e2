/*
 * Wraps android.util.Log so that error, exception and verbose messages are written only while
 * enabled is true, which it is not by default.
 */
package app.base;

import android.os.Environment;
import android.util.Log;

import app.privacy.AndroidUtils;

public class Logger {
    public static boolean enabled = false;
    /** Whether the crash reporter keeps the stack trace of a crash. */
    public static boolean reportSetting = false;

    public static final boolean isInCompany;

    static {
        boolean flag = false;
        try {
            String abspath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.acmeapps/.isInCompany";
            if (FileUtils.exists(abspath)) {
                flag = true;
            }
        } catch (Exception e) {

        }
        isInCompany = flag;
    }

    public static void logError(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void logException(String tag, Throwable t) {
        if (enabled) {
            // The whole stack trace is logged as one string.
            Log.e(tag, AndroidUtils.getStackTraceString(t));
        }
    }

    public static void logVerbose(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }
}
