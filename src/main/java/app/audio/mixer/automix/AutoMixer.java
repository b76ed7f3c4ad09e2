/*
 * Drives automatic mixing between two decks. It listens to deck events, pulls the next item from
 * its queue, loads it on the idle deck and starts a timer whose callback is a Crossfade from the
 * current deck to the next. A session is active while sessionToken is non-zero. The transitioning
 * flag keeps a second transition from starting until reset clears it. UI changes are not made
 * directly; they are dispatched as actions through the callback list to registered listeners.
 */
package app.audio.mixer.automix;

import android.content.SharedPreferences;
import android.os.SystemClock;

import com.prisario.mix.data.AudioItem;

import app.audio.mixer.stream.Deck;
import app.audio.system.CallbackList;
import app.audio.system.TrackListener;
import app.base.AppContext;
import app.base.ToastUtils;
import app.misc.RecordPreferences;
import app.notification.remote.NotificationController;

import music.mixer.audio.effect.dj.mixer.R;

public class AutoMixer implements TrackListener, AutoMixQueue.Listener {
    private static final String PREF_AUTO_MIX_END_TIME = "auto_mix_end_time";
    private static final String PREF_AUTO_MIX_TRANSFER_DURATION = "auto_mix_transfer_duration";

    public final Deck deckA;
    public final Deck deckB;
    public final NotificationController notificationController;

    // Playback state
    public Deck currentDeck;
    public Deck nextDeck;
    
    /**
     * Zero means no session. isActive tests this, and reset only acts when the given token matches
     * it.
     */
    public long sessionToken;
    public final SleepTimer timer;

    public final CallbackList<SleepListener> actions;
    /**
     * Must be true for skipTo to do anything; reset sets it back to false.
     */
    public boolean translating;
    public final AutoMixQueue queue;
    
    // Auto-mix settings
    public int transferDuration;
    /**
     * How close to a track's end onProgress starts a transition, in the same units as the deck's
     * position and duration. It is 30000 when the preference is unset or preferences cannot be
     * resolved; transferDuration falls back to 10000 the same way.
     */
    public int endTime;

    public boolean transitioning;

    public AutoMixer(Deck[] decks, NotificationController notificationController) {
        this.deckA = decks[0];
        this.deckB = decks[1];
        this.notificationController = notificationController;
        
        // Set current and next decks
        currentDeck = deckA;
        // deckA starts as the playing deck and deckB as the deck that receives the next item.
        nextDeck = deckB;
        
        actions = new CallbackList<>();
        queue = new AutoMixQueue(this);
        timer = new SleepTimer();

        // Load settings
        SharedPreferences preferences = RecordPreferences.getInstance().resolvePreferences();
        this.endTime = preferences != null
                ? preferences.getInt(PREF_AUTO_MIX_END_TIME, 30_000)
                : 30_000;

        preferences = RecordPreferences.getInstance().resolvePreferences();
        this.transferDuration = preferences != null
                ? preferences.getInt(PREF_AUTO_MIX_TRANSFER_DURATION, 10_000)
                : 10_000;
    }

    // --------------------------------------------------------------------------
    // Event listeners
    // --------------------------------------------------------------------------

    @Override
    public void onPrepared(Deck player) {
        // Routed through onStopped, whose own checks decide whether anything happens.
        onStopped(player);
    }

    @Override
    public void onPlayingChanged(Deck player, boolean isPlaying) {
        // Every play-state change on either deck refreshes the play button and the album rotation.
        actions.dispatch(new RotateAction(this));
    }

    @Override
    public void onProgress(Deck player, int duration, int position) {
        // Only the current deck can trigger a transition, and only while none is running. It fires
        // once the time left is within endTime: with duration 200000, endTime 30000 and position
        // 170000, 30000 + 170000 >= 200000, so it starts. The duration > position check leaves out
        // a finished track.
        if (!transitioning && player == currentDeck) {
            // Check if it's time to start transition
            if (duration > position && endTime + position >= duration) {
                AudioItem nextItem = queue.nextItem(true);
                if (nextItem != null) {
                    nextDeck.loadItem(nextItem, false);
                    actions.dispatch(new QueueItemAction(nextDeck, nextItem));
                    
                    // Start transition
                    timer.stop();
                    // The stop just above drops any countdown in progress. The new one lasts
                    // transferDuration and ends with a Crossfade from the current deck to the
                    // next.
                    timer.setDuration(transferDuration);
                    timer.callback = new Crossfade(currentDeck, nextDeck);
                    timer.start();
                    
                    // Set only when a next item was found. With an empty queue nothing starts, and
                    // the check runs again on the next progress tick.
                    transitioning = true;
                }
            }
        }
        
        // Sent on every tick from either deck, so both play-time labels stay current.
        actions.dispatch(new AlbumTitleAction(player, position, duration));
    }

    @Override
    public void onTrackChanged(Deck player, AudioItem track) {
    }

    @Override
    public void onStopped(Deck player) {
        // While a transition runs, a stop on the incoming deck loads another item onto that same
        // deck, and stops on the outgoing deck are ignored.
        if (transitioning) {
            if (player == nextDeck) {
                AudioItem nextItem = queue.nextItem(true);
                if (nextItem != null) {
                    nextDeck.loadItem(nextItem, true);
                    actions.dispatch(new QueueItemAction(nextDeck, nextItem));
                }
            }
        } else if (isActive() && player == currentDeck) {
            // Outside a transition, the current deck stopping during an active session starts a
            // transition at once to a fresh item, loaded with true rather than the false used on
            // the progress path.
            AudioItem nextItem = queue.nextItem(true);
            if (nextItem != null) {
                nextDeck.loadItem(nextItem, true);
                actions.dispatch(new QueueItemAction(nextDeck, nextItem));
                
                // Start new transition
                timer.stop();
                timer.setDuration(transferDuration);
                timer.callback = new Crossfade(currentDeck, nextDeck);
                timer.start();
                
                transitioning = true;
            }
        }
    }

    public boolean isActive() {
        return sessionToken != 0;
    }

    public boolean isPlaying() {
        // Either deck playing counts, so during a crossfade pauseOrResume pauses both decks.
        return deckA.isPlaying() || deckB.isPlaying();
    }

    public void pauseOrResume() {
        if (!isActive()) {
            return;
        }

        if (isPlaying()) {
            deckA.pause();
            deckB.pause();
            SleepTimer timer = this.timer;
            // Pauses the timer by hand: running is cleared, the time since startTime is added to
            // remaining, and the pending tick is removed. For example, startTime 1000, now 4000
            // and remaining 500 give remaining 3500.
            if (timer.running) {
                timer.running = false;
                if (timer.startTime != 0L) {
                    long elapsed = timer.remaining;
                    timer.remaining = SystemClock.elapsedRealtime() - timer.startTime + elapsed;
                }
                timer.handler.removeCallbacks(timer.tickTask);
            }
        } else {
            // Resume restarts the current deck. The incoming deck and the timer restart only if a
            // crossfade was under way.
            currentDeck.start();
            if (transitioning) {
                nextDeck.start();
                timer.start();
            }
        }
    }

    public void skipTo(AudioItem item) {
        // Does nothing unless translating is set and a session is active. During a transition it
        // shows a toast instead.
        if (!translating || !isActive()) {
            return;
        }

        if (transitioning) {
            ToastUtils.show(AppContext.getInstance().context, R.string.disable_when_translate);
            return;
        }

        AudioItem nextItem = item;
        // A chosen item is removed from both lists wherever it sits, then upcoming is topped up.
        // If the refill added nothing, the removal alone changed the list, so the diff is sent
        // directly.
        if (item != null) {
            queue.remaining.remove(item);
            queue.upcoming.remove(item);
            if (!queue.refillUpcoming()) {
                queue.dispatchQueueDiff();
            }
        } else {
            // With no item given, the next queued item is used, and an empty queue shows a failure
            // toast.
            nextItem = queue.nextItem(true);
            if (nextItem == null) {
                ToastUtils.show(AppContext.getInstance().context, R.string.failed);
                return;
            }
        }

        // From here the steps match the progress trigger: load on the next deck, notify the UI,
        // and restart the timer with a new Crossfade.
        nextDeck.loadItem(nextItem, false);
        actions.dispatch(new QueueItemAction(nextDeck, nextItem));

        // Start transition
        timer.stop();
        timer.setDuration(transferDuration);
        timer.callback = new Crossfade(currentDeck, nextDeck);
        timer.start();

        transitioning = true;
    }

    /**
     * Ends the session with the given token and resets the mixer state.
     */
    public void reset(long sessionToken) {
        // A call with any other token, or with no active session, leaves everything untouched.
        if (isActive() && this.sessionToken == sessionToken) {
            notificationController.state.active = false;
            queue.upcoming.clear();
            queue.sources.clear();
            queue.shuffle = false;
            translating = false;
            
            timer.stop();
            
            transitioning = false;
            // Dropping all registered listeners stops further UI actions from reaching the screen.
            actions.items.clear();
            
            // Remove listeners
            deckA.listeners.items.remove(this);
            deckB.listeners.items.remove(this);
            
            this.sessionToken = 0;
            // The notification is refreshed after its active flag and the token are cleared, so it
            // reflects the ended session.
            notificationController.refreshNotification();
        }
    }

    /**
     * Timer callback that pairs the outgoing and incoming deck of one transition with fixed volume
     * levels set by the outgoing channel: channel 0 gives 0.2 and 1.0, and any other channel gives
     * 0.8 and 0.0.
     */
    public final class Crossfade implements SleepTimer.TimerCallback {
        public final Deck from;
        public final Deck to;
        public final float fromVolume;
        public final float toVolume;

        public Crossfade(Deck from, Deck to) {
            this.from = from;
            this.to = to;
            
            if (from.channelId == 0) {
                this.fromVolume = 0.2f;
                this.toVolume = 1.0f;
            } else {
                this.fromVolume = 0.8f;
                this.toVolume = 0.0f;
            }
        }

        // Owning mixer, read by the translation callbacks.
        public AutoMixer getMixer() {
            return AutoMixer.this;
        }
    }
}
