/*
 * Walks a directory tree breadth first. It collects readable, visible files larger than one byte
 * whose extension passes AndroidUtils.isInExcludedList and whose path the media store does not
 * already list. When the pool's active count is below its core size, a subdirectory goes to a new
 * ScanTask; otherwise it joins this task's own queue. All tasks share pendingCount, which rises
 * for each directory found and falls as each is processed. A task that finds it at zero after
 * draining its queue posts the collected paths as message 1, and progress is posted as message 0
 * with a directory path.
 */
package app.audio.scan;

import android.os.SystemClock;
import android.util.Log;

import app.base.CancelToken;
import app.base.FileUtils;
import app.base.Logger;
import app.privacy.AndroidUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public class ScanTask implements Runnable {
    /**
     * Typed as ScanListener, but run casts it to ScanCalculator, so it must be one.
     */
    public final ScanListener calculator;
    public final CancelToken cancelFlag;
    public final File rootDir;
    /**
     * Shared by every task of one scan. Whoever starts the scan must count the root, because run
     * decrements once for each directory it dequeues, the root included.
     */
    public final AtomicInteger pendingCount;
    public final ThreadPoolExecutor executor;
    public final MusicFileFinder finder;

    public ScanTask(ThreadPoolExecutor threadPoolExecutor, MusicFileFinder musicFileFinder, AtomicInteger atomicInteger, ScanListener scanListener, CancelToken cancelFlag, File rootDir) {
        this.executor = threadPoolExecutor;
        this.finder = musicFileFinder;
        this.pendingCount = atomicInteger;
        this.calculator = scanListener;
        this.cancelFlag = cancelFlag;
        this.rootDir = rootDir;
    }

    @Override
    public void run() {
        LinkedList<File> queue = new LinkedList<>();
        queue.add(this.rootDir);
        while (!queue.isEmpty()) {
            try {
                File currentDir = queue.remove(0);
                // After a cancellation, the remaining queued directories are only counted down,
                // not listed.
                if (!this.cancelFlag.isCancelled()) {
                    String dirPath = currentDir.getAbsolutePath();
                    ScanCalculator scanCalculator = (ScanCalculator) this.calculator;
                    // report the directory being scanned at most every 100 ms
                    synchronized (scanCalculator.progressLock) {
                        long now = SystemClock.elapsedRealtime();
                        if (now - scanCalculator.lastNotifyTime > 100L) {
                            scanCalculator.lastNotifyTime = now;
                            scanCalculator.handler.obtainMessage(0, dirPath).sendToTarget();
                        }
                    }
                    // listFiles returns null for unreadable directories or on I/O errors, and such
                    // a directory is treated as empty.
                    File[] children = currentDir.listFiles();
                    if (children != null && children.length != 0) {
                        for (File child : children) {
                            if (this.cancelFlag.isCancelled()) {
                                break;
                            }
                            if (child.isDirectory()) {
                                // Counted before it is handed off, so the total cannot reach zero
                                // while this child is still waiting.
                                this.pendingCount.incrementAndGet();
                                // getActiveCount is approximate, so extra tasks may wait in the
                                // executor's queue; the directory is scanned either way.
                                if (this.executor.getActiveCount() < this.executor.getCorePoolSize()) {
                                    ThreadPoolExecutor threadPoolExecutor = this.executor;
                                    threadPoolExecutor.execute(new ScanTask(threadPoolExecutor, this.finder, this.pendingCount, this.calculator, this.cancelFlag, child));
                                } else {
                                    queue.add(child);
                                }
                            } else if (child.canRead() && !child.isHidden() && child.length() > 1) {
                                // Reached only for readable, visible files longer than one byte.
                                String path = child.getAbsolutePath();
                                String suffix = FileUtils.getFileExtension(child.getAbsolutePath(), false);
                                // A file is kept only when isInExcludedList returns true for its
                                // extension.
                                if (AndroidUtils.isInExcludedList(suffix)) {
                                    MusicFileFinder musicFileFinder = this.finder;
                                    // The media-store path set is loaded once per finder by the
                                    // first task to get here. The second null check inside the
                                    // lock stops a repeated query.
                                    if (musicFileFinder.cachedPaths == null) {
                                        synchronized (musicFileFinder.cacheLock) {
                                            if (musicFileFinder.cachedPaths == null) {
                                                musicFileFinder.cachedPaths = musicFileFinder.queryAudioPaths();
                                            }
                                        }
                                    }
                                    // only files the media store does not know yet are collected
                                    if (!musicFileFinder.cachedPaths.contains(path)) {
                                        ScanCalculator foundCalculator = (ScanCalculator) this.calculator;
                                        // foundLock serializes additions from concurrent tasks and
                                        // the final copy below.
                                        synchronized (foundCalculator.foundLock) {
                                            foundCalculator.foundPaths.add(path);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } finally {
                // Decremented once for each dequeued directory, even if listing throws.
                this.pendingCount.decrementAndGet();
            }
        }
        // Only a task that sees no pending directories reports the result.
        if (this.pendingCount.get() == 0) {
            ScanCalculator scanCalculator = (ScanCalculator) this.calculator;
            if (Logger.enabled) {
                Log.e("ScanCalculator", "onAudioScanFinished :" + (SystemClock.elapsedRealtime() - scanCalculator.startTime));
            }
            synchronized (scanCalculator.foundLock) {
                // A cancelled scan posts nothing. Otherwise the paths are copied under the same
                // lock and sent as message 1.
                if (!scanCalculator.cancelFlag.isCancelled()) {
                    String[] found = new String[scanCalculator.foundPaths.size()];
                    scanCalculator.foundPaths.toArray(found);
                    scanCalculator.handler.obtainMessage(1, found).sendToTarget();
                }
            }
        }
    }

    /**
     * Declares no methods; run casts its implementation to ScanCalculator.
     */
    public interface ScanListener {
    }
}
