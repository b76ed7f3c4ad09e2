/*
 * Delivers one scan's result on the main thread. It sets throttled before calling the callback, so
 * any scan started afterwards checks every path for existence.
 */
package app.audio.scan2;

import com.prisario.mix.data.AudioItem;

import java.util.List;

/**
 * 扫描结果回写到 UI 线程。
 */
public final class ScanResultPost implements Runnable {
    public final AudioScanner.ScanTask scanTask;
    public final List<AudioItem> results;

    public ScanResultPost(AudioScanner.ScanTask scanTask, List<AudioItem> results) {
        this.scanTask = scanTask;
        this.results = results;
    }

    @Override
    public final void run() {
        AudioScanner scanner = scanTask.getScanner();
        scanner.throttled = true;
        scanner.callback.accept(results);
    }
}
