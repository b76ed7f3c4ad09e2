package app.audio.mixer.automix;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.audio.mixer.deck.DeckSelector;
import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.Deck;
import app.base.MathUtils;

/**
 * Drives an automix transition from the main looper. callback, when not null, is cast to
 * AutoMixer.Transition, so any other TimerCallback type fails on the first tick.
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
            // Ticks that run after stop() return here and do not reschedule.
            if (!running) return;

            long timeLeft = endTime - SystemClock.elapsedRealtime();

            // A duration of 0 finishes on the first tick, which also keeps the division below from
            // dividing by zero.
            if (timeLeft <= 0 || duration == 0) {
                if (callback != null) {
                    // Transition finished: settle on the target deck
                    AutoMixer.Transition transition = (AutoMixer.Transition) callback;
                    AudioEngine.getInstance().setMixPosition(transition.endPosition);
                    transition.fromDeck.pause();
                    AutoMixer mixer = transition.mixer;
                    mixer.transitioning = false;
                    Deck current = mixer.currentDeck = transition.toDeck;
                    mixer.nextDeck = transition.fromDeck;
                    DeckSelector selector = mixer.deckSelector;
                    selector.state.activeDeck = current.deckId;
                    selector.notifyChanged();
                    transition.mixer.listeners.dispatch(new TransitionEndNotifier(transition));
                }
                return;
            }

            // 计算进度 (0.0 -> 1.0)
            float progress = 1.0f - ((float) timeLeft / duration);

            if (callback != null) {
                AutoMixer.Transition transition = (AutoMixer.Transition) callback;
                AudioEngine.getInstance().setMixPosition(MathUtils.lerp(transition.startPosition, transition.endPosition, progress));
                transition.mixer.listeners.dispatch(new TransitionProgressNotifier(transition, progress));
            }

            // Ticks run at most every 30 ms. Near the end the delay shrinks to the time left, so
            // 12 ms left schedules the next tick in 12 ms.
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
        // remaining is subtracted from the duration: duration 5000 and remaining 2000 end the run
        // 3000 ms from now.
        endTime = startTime + duration - remaining;
        running = true;
        handler.post(tickTask);

        // 初始触发一次
        if (callback != null && remaining == 0) {
            AutoMixer.Transition transition = (AutoMixer.Transition) callback;
            AudioEngine.getInstance().setMixPosition(transition.startPosition);
            transition.toDeck.seek(0, true);
            transition.mixer.listeners.dispatch(new TransitionStartNotifier(transition));
        }
    }

    public void stop() {
        // Returns early only when the timer is not running and endTime is already 0. callback and
        // duration are kept.
        if (!running && endTime == 0) return;
        handler.removeCallbacks(tickTask);
        startTime = 0;
        remaining = 0;
        endTime = 0;
        running = false;
    }
}
