/*
 * Runs on the main handler after each scan, no sooner than 6000 ms after that scan started. It
 * either returns the scanner to idle (0) or starts another ScanTask on the IO executor in state 1.
 */
package app.audio.scan2;

import d.f.b.thread.AppConfig;

public final class RescanRunnable implements Runnable {
    public final AudioScanner.ScanTask scanTask;
    public final AudioScanner.ScanPathFilter filter;

    public RescanRunnable(AudioScanner.ScanTask scanTask, AudioScanner.ScanPathFilter filter) {
        this.scanTask = scanTask;
        this.filter = filter;
    }

    @Override
    public final void run() {
        AudioScanner scanner = scanTask.getScanner();
        // Scan again if MediaStore changed during the scan or the path check stopped early
        if (scanner.scanState.get() != 2 && !filter.limitReached) {
            // No change was seen and every path was checked, so the next MediaStore change starts
            // a fresh scan.
            scanner.scanState.set(0);
        } else {
            scanner.scanState.set(1);
            AppConfig.getIoExecutor().execute(scanner.new ScanTask());
        }
    }
}
