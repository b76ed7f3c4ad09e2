/*
 * Holds process-wide thread pools that are created lazily on first request, plus a check for the
 * main thread. Each getter builds its fixed-size pool once, under a lock on the class, with an
 * unbounded queue and named threads, and returns that same pool afterwards.
 */
package d.f.b.thread;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppConfig {
    public static ThreadPoolExecutor fallbackPool;
	public static ThreadPoolExecutor ioPool, netPool,netImagePool, quickPool;
	public static ThreadPoolExecutor singleExecutor;

    public static boolean isMainThread() {
        // Compares against the main Looper's thread, so it can be called from any thread, even one
        // without a Looper.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }
    public static Executor getQuickExecutor() {
		// The first check skips the lock once the pool exists. The second check, inside the lock,
		// stops two racing threads from both creating a pool.
		if (quickPool == null) {
			synchronized (AppConfig.class) {
				if (quickPool == null)
					// min = 1, max = 1, keep alive = 1min
					quickPool = new ThreadPoolExecutor(1, 1,
						1L, TimeUnit.MINUTES, new LinkedBlockingQueue<>(),
						new NamedThreadFactory("l-quick"));
			}
		}
		return quickPool;
	}

	public static Executor getIoExecutor() {
		if (ioPool == null) {
			synchronized (AppConfig.class) {
				if (ioPool == null)
					// min = 3, max = 3, keep alive = 1min
					ioPool = new ThreadPoolExecutor(3, 3,
						1, TimeUnit.MINUTES, new LinkedBlockingQueue<>(),
						new NamedThreadFactory("l-io"));
			}
		}
		return ioPool;
	}

	public static Executor getNetExecutor() {
		if (netPool == null) {
			synchronized (AppConfig.class) {
				if (netPool == null)
					// min = 3, max = 3, keep alive = 1min
					netPool = new ThreadPoolExecutor(3, 3,
						1, TimeUnit.MINUTES, new LinkedBlockingQueue<>(),
						new NamedThreadFactory("l-net"));
			}
		}
		return netPool;
	}

    public static Executor getNetImageExecutor() {
        if (netImagePool == null) {
            synchronized (AppConfig.class) {
                if (netImagePool == null)
                    // min = 3, max = 3, keep alive = 1min
                    netImagePool = new ThreadPoolExecutor(3, 3,
                            1, TimeUnit.MINUTES, new LinkedBlockingQueue<>(),
                            new NamedThreadFactory("l-netImage"));
            }
        }
        return netImagePool;
    }
}
