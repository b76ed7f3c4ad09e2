/*
 * Reads a playback position on one shared background thread and reports it to setPosition on the
 * main thread. postUpdate reads once; startPolling reads again every interval milliseconds while
 * running is true, rescheduling before each read. Each reading goes to the main-looper handler as
 * message 1 for one-shot or 2 for a poll, and handleMessage drops poll results once running is
 * false. Callers stop polling by clearing running.
 */
package app.audio.system;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class PlaybackTimer implements Handler.Callback {
    /**
     * Guards the lazy creation of the shared timer thread.
     */
    public static final Object STATE_LOCK = new Object();
    public final long interval;
    public final PositionListener listener;
    public final Handler handler;
    public final Runnable updateTask;
    public final Runnable pollTask;
    /**
     * When cleared, the tick already queued still runs once but does not reschedule, and its
     * message is dropped unless polling was restarted.
     */
    public boolean running;
    /**
     * Static, so every PlaybackTimer shares one background thread and queue.
     */
    public static Handler timerHandler;

    public interface PositionListener {
        int getPosition();

        void setPosition(int i);
    }

    public PlaybackTimer(long interval, PositionListener listener) {
        running = false;
        pollTask = new Runnable() {
            @Override
            public void run() {
                // Rescheduled before the read, so the next tick is queued even if getPosition is
                // slow.
                if (running) {
                    getTimerHandler().postDelayed(this, PlaybackTimer.this.interval);
                }
                int pos = PlaybackTimer.this.listener.getPosition();
                PlaybackTimer.this.handler.obtainMessage(2, pos, 0).sendToTarget();
            }
        };
        updateTask = new Runnable() {
            @Override
            public void run() {
                int pos = PlaybackTimer.this.listener.getPosition();
                PlaybackTimer.this.handler.obtainMessage(1, pos, 0).sendToTarget();
            }
        };
        this.interval = interval;
        this.listener = listener;
        // Main-looper handler with this object as callback, so setPosition runs on the main
        // thread.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public static Handler getTimerHandler() {
        if (timerHandler == null) {
            synchronized (STATE_LOCK) {
                // Checked again under the lock so two first callers still create only one
                // HandlerThread.
                if (timerHandler == null) {
                    HandlerThread thread = new HandlerThread("AudioPlayerTimer");
                    thread.start();
                    timerHandler = new Handler(thread.getLooper());
                }
            }
        }
        return timerHandler;
    }

    public void postUpdate() {
        getTimerHandler().post(updateTask);
    }

    public void startPolling(long delay) {
        running = true;
        Handler timerHandler = getTimerHandler();
        // Removing any queued tick keeps a single polling chain; calling startPolling(0) twice
        // still yields one read per interval, and a negative delay becomes 0.
        timerHandler.removeCallbacks(pollTask);
        timerHandler.postDelayed(pollTask, Math.max(delay, 0L));
    }

    @Override
    public boolean handleMessage(Message message) {
        // One-shot updates (1) always pass; polling ticks (2) only while running
        if (message.what == 1 || running) {
            listener.setPosition(message.arg1);
        }
        return true;
    }
}
