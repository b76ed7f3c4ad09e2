/*
 * Crashes on any thread are written to logcat. When reporting is on and a context is set, the
 * trace also overwrites crash.log. The crash is then chained to the earlier default handler.
 */
package app.lib.base;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;

import app.privacy.AndroidUtils;

/**
 * The process-wide handler of uncaught exceptions. It logs the crash, keeps the last stack trace
 * in the app's files folder ("crash.log") when reportSetting is on, then hands the crash on to
 * the handler that was installed before it.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    public static volatile CrashReporter instance;

    public boolean reportSetting;
    public Context context;
    /**
     * Read once at construction, so crashes go on to whichever handler was the default at that
     * moment.
     */
    public final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String trace = AndroidUtils.getStackTraceString(throwable);
        Log.e("CrashReporter", thread.getName() + "\n" + trace);
        if (reportSetting && context != null) {
            // FileWriter without append replaces the file, so only the latest trace is kept. Write
            // failures are swallowed so the chain below still runs.
            try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "crash.log"))) {
                writer.write(trace);
            } catch (Exception ignored) {
            }
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
