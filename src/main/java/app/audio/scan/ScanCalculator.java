/*
 * Holds the shared state of one parallel directory scan: the start directories, a thread pool, a
 * cancel token, the media-store finder and the list of newly found paths. ScanTask instances
 * update lastNotifyTime under progressLock and foundPaths under foundLock. They post both progress
 * and the final result through the handler.
 */
package app.audio.scan;

import android.os.Handler;
import android.os.SystemClock;

import app.base.CancelToken;
import d.f.b.thread.NamedThreadFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScanCalculator implements ScanTask.ScanListener {
    public final CancelToken cancelFlag;
    public final ThreadPoolExecutor executor;
    public final MusicFileFinder finder;
    public long lastNotifyTime = 0L;
    /**
     * Start time, used for the elapsed time that is logged when the scan finishes.
     */
    public long startTime = SystemClock.elapsedRealtime();
    public final byte[] foundLock = new byte[0];
    public final byte[] progressLock = new byte[0];
    public final List<String> paths = new ArrayList<>();
    public final Handler handler;
    public final List<String> foundPaths;

    public ScanCalculator(Handler handler, List<String> dirs) {
        this.paths.addAll(dirs);
        this.handler = handler;
        this.cancelFlag = new CancelToken();
        // One thread per processor plus one; core and maximum sizes are equal and the queue is
        // unbounded, so the pool stays at this size.
        int corePoolSize = Runtime.getRuntime().availableProcessors() + 1;
        this.executor = new ThreadPoolExecutor(corePoolSize, corePoolSize, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue<>(), new NamedThreadFactory("AudioScanThread"));
        this.finder = new MusicFileFinder();
        this.foundPaths = new ArrayList<>();
    }
}
