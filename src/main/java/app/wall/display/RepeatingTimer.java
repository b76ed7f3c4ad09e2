/*
 * Fires a callback on the main thread every interval, with pause and resume that keep the
 * unfinished part of the period. One pending message 1 on the main-looper handler acts as the
 * timer. start, stop and reset post or remove that message, while startTime and elapsedMs track
 * progress.
 */
package app.wall.display;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public class RepeatingTimer {
    public Runnable callback;
    public long elapsedMs;
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // The next tick is posted before the callback runs, so a callback that calls stop or
            // reset overrides it.
            RepeatingTimer.this.handler.removeMessages(1);
            if (RepeatingTimer.this.running) {
                RepeatingTimer.this.startTime = SystemClock.elapsedRealtime();
                RepeatingTimer.this.elapsedMs = 0;
                RepeatingTimer.this.handler.sendEmptyMessageDelayed(1, RepeatingTimer.this.interval);
            }
            Runnable runnable = RepeatingTimer.this.callback;
            if (runnable != null) {
                runnable.run();
            }
        }
    };
    public final long interval;
    public boolean running;
    public long startTime;

    public RepeatingTimer(Runnable runnable, long interval) {
        this.interval = interval;
        this.callback = runnable;
    }

    public void stop() {
        if (this.running) {
            this.running = false;
            this.elapsedMs = SystemClock.elapsedRealtime() - this.startTime;
        }
        this.handler.removeMessages(1);
    }

    public void reset() {
        this.elapsedMs = 0;
        this.startTime = SystemClock.elapsedRealtime();
        this.handler.removeMessages(1);
        if (this.running) {
            this.handler.sendEmptyMessageDelayed(1, this.interval);
        }
    }

    public void start() {
        if (!this.running) {
            this.running = true;
            this.handler.removeMessages(1);
            // Resume with whatever was left of the interval when stopped
            this.handler.sendEmptyMessageDelayed(1, Math.max(0, this.interval - this.elapsedMs));
            this.startTime = SystemClock.elapsedRealtime();
        }
    }

}
