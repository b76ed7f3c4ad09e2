/*
 * Runs a timed crossfade between two decks on the main looper. start() sets endTime from duration
 * minus remaining and posts tickTask. On a fresh start it also applies the source volume, rewinds
 * the target deck and dispatches a start action. Each tick turns the time left into progress and
 * interpolates the crossfade from fromVolume toward toVolume, dispatches a progress action and
 * reposts itself. Once time runs out, the tick settles on the target deck, swaps the mixer's
 * current and next decks, refreshes the notification and dispatches an end action. stop() cancels
 * queued ticks and zeroes the timing fields.
 */
package app.audio.mixer.automix;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.Deck;
import app.notification.remote.NotificationController;
import app.base.ToastUtils;

/**
 * Drives an automix transition from the main looper. callback, when not null, is cast to
 * AutoMixer.Crossfade, so any other TimerCallback type fails on the first tick.
 */
public class SleepTimer {
    public long startTime;
    public long endTime;
    public long duration;
    public long remaining;
    public boolean running;
    public TimerCallback callback;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            // A tick that still runs after stop() has cleared running returns without touching the
            // mixer.
            if (!running) return;

            long timeLeft = endTime - SystemClock.elapsedRealtime();

            // A zero duration finishes on the first tick, which also keeps the division below from
            // dividing by zero.
            if (timeLeft <= 0 || duration == 0) {
                if (callback != null) {
                    // Transition finished: settle on the target deck
                    AutoMixer.Crossfade transition = (AutoMixer.Crossfade) callback;
                    AudioEngine.getInstance().setCrossfade(transition.toVolume);
                    transition.from.pause();
                    AutoMixer mixer = transition.getMixer();
                    mixer.transitioning = false;
                    // The decks swap roles, so the deck that just faded out becomes nextDeck for
                    // the following transition.
                    Deck current = mixer.currentDeck = transition.to;
                    mixer.nextDeck = transition.from;
                    NotificationController selector = mixer.notificationController;
                    selector.state.mode = current.channelId;
                    selector.refreshNotification();
                    transition.getMixer().actions.dispatch(new TranslateEndAction(transition));
                }
                // running stays true after the end, so start() returns early until stop() is
                // called.
                return;
            }

            // 计算进度 (0.0 -> 1.0)
            float progress = 1.0f - ((float) timeLeft / duration);

            if (callback != null) {
                AutoMixer.Crossfade transition = (AutoMixer.Crossfade) callback;
                AudioEngine.getInstance().setCrossfade(ToastUtils.lerp(transition.fromVolume, transition.toVolume, progress));
                transition.getMixer().actions.dispatch(new TranslateProgressAction(transition, progress));
            }

            // Reposts every 30 ms, or sooner when less than 30 ms is left, so the final tick lands
            // close to endTime.
            handler.postDelayed(this, Math.min(timeLeft, 30));
        }
    };

    public void setDuration(long durationMillis) {
        // 确保时长不为负
        this.duration = Math.max(0, durationMillis);
    }

    public interface TimerCallback {
    }

    public void start() {
        if (running) return;
        startTime = SystemClock.elapsedRealtime();
        // After stop() remaining is 0, so endTime is startTime + duration; for example, a duration
        // of 3000 ends 3000 ms after start.
        endTime = startTime + duration - remaining;
        running = true;
        handler.post(tickTask);

        // 初始触发一次
        if (callback != null && remaining == 0) {
            AutoMixer.Crossfade transition = (AutoMixer.Crossfade) callback;
            AudioEngine.getInstance().setCrossfade(transition.fromVolume);
            // Rewinds the incoming deck to 0 with a flush before the fade begins.
            transition.to.seekWithFlush(0, true);
            transition.getMixer().actions.dispatch(new TranslateStartAction(transition));
        }
    }

    public void stop() {
        // Returns early only when the timer is neither running nor holding an endTime, so a
        // finished timer whose running flag is still true is still reset.
        if (!running && endTime == 0) return;
        handler.removeCallbacks(tickTask);
        startTime = 0;
        remaining = 0;
        endTime = 0;
        running = false;
    }
}
