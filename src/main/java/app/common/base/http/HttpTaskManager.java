/*
 * Runs request timeouts on one background HandlerThread that is started lazily and shared by the
 * whole process. A caller sends a delayed message carrying a TimeoutTask. cancelTimeout removes
 * that message by id once the request ends; otherwise the handler runs the task, which disconnects
 * the held connection and then calls the optional callback.
 */
package app.common.base.http;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Watchdog for running requests: a message whose what is the request's id and whose obj is a
 * TimeoutTask is sent delayed; if it is not cancelled in time the task cuts the connection.
 */
public class HttpTaskManager {
    public static volatile HttpTaskManager instance;

    public final AtomicInteger counter = new AtomicInteger();
    public Handler handler;

    public static HttpTaskManager getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads.
        if (instance == null) {
            synchronized (HttpTaskManager.class) {
                if (instance == null) {
                    instance = new HttpTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized, so concurrent first calls start only one thread. Nothing here quits that
     * thread.
     */
    public synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("HttpTimeout");
            thread.start();
            handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // A message whose obj is not a Runnable is ignored.
                    if (msg.obj instanceof Runnable) {
                        ((Runnable) msg.obj).run();
                    }
                }
            };
        }
        return handler;
    }

    /** Id 0 means no timeout was scheduled. */
    public void cancelTimeout(int id) {
        if (id != 0) {
            // removeMessages drops every pending message whose what equals id, so ids must be
            // unique among live requests.
            getHandler().removeMessages(id);
        }
    }

    public static class TimeoutTask implements Runnable {
        public final HttpConnectionHolder holder;
        public final Runnable onTimeout;

        public TimeoutTask(HttpConnectionHolder holder, Runnable onTimeout) {
            this.holder = holder;
            this.onTimeout = onTimeout;
        }

        @Override
        public void run() {
            // The disconnect runs before the callback, so onTimeout sees the connection already
            // closed.
            holder.disconnect();
            if (onTimeout != null) {
                onTimeout.run();
            }
        }
    }
}
