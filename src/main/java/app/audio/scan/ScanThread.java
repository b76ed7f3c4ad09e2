/*
 * Runs a full media scan on its own thread through the MediaScanner singleton and posts the
 * ScanResult to the handler as message 4.
 */
package app.audio.scan;

import android.content.Context;
import android.os.Handler;

import app.audio.scan3.MediaScanner;
import app.audio.scan3.ScanResult;

/**
 * 扫描模块线程
 */
public class ScanThread extends Thread {
    public Handler handler;

    public ScanThread(Context context, Handler handler) {
        this.handler = handler;
        context.getApplicationContext();
    }

    @Override
    public void run() {
        ScanResult result = MediaScanner.getInstance().handler.scanMedia(true);
        Handler handler2 = this.handler;
        if (handler2 != null) {
            handler2.obtainMessage(4, result).sendToTarget();
        }
        // Cleared after posting, so a second run of this thread posts nothing.
        this.handler = null;
    }
}
