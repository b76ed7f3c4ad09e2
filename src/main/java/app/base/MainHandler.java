/*
 * A lazily created singleton whose handler posts work onto the main thread from any thread.
 */
package app.base;

import android.os.Handler;
import android.os.Looper;

/** The process-wide Handler of the main thread. */
public class MainHandler {
    private static volatile MainHandler instance;

    /**
     * Bound to the main looper, so posted runnables always run on the UI thread, whatever thread
     * created the instance.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Double-checked locking on a volatile field creates only one instance.
     */
    public static MainHandler getInstance() {
        if (instance == null) {
            synchronized (MainHandler.class) {
                if (instance == null) {
                    instance = new MainHandler();
                }
            }
        }
        return instance;
    }

    public static MainHandler get() {
        return getInstance();
    }
}
