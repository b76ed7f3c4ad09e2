/*
 * Runs a preview MusicPlayer for AudioPreviewPopup listeners and feeds them its position through a
 * PlaybackTimer that polls every 1000 ms. onStateChanged maps state codes to notifier dispatches,
 * starting polling when playback begins and clearing the timer's running flag when it ends.
 * getPosition and setPosition are the reading and reporting ends the timer calls.
 */
package app.audio.system;

import com.prisario.mix.data.AudioItem;

import app.base.AppContext;
import app.base.ToastUtils;

import music.mixer.audio.effect.dj.mixer.R;

public class PlayerPresenter implements PlaybackTimer.PositionListener, PlayerListener {
    public final Player player;
    public final PlaybackTimer timer;
    public final CallbackList<PresenterListener> listeners;
    public AudioItem currentItem;

    public PlayerPresenter() {
        MusicPlayer player = new MusicPlayer();
        this.player = player;
        player.listener = this;
        timer = new PlaybackTimer(1000L, this);
        listeners = new CallbackList<>();
    }

    @Override
    public void onStateChanged(Player player, int previousState, int currentState) {
        if (currentState == 2) {
            listeners.dispatch(new PausedNotifier(this));
        } else if (currentState == 7) {
            stop();
            ToastUtils.showToast(AppContext.getInstance().context, R.string.play_error);
            // stop cleared running, but a one-shot message bypasses that check, so listeners still
            // get one position after the stop.
            timer.postUpdate();
            listeners.dispatch(new ReadyNotifier(this));
        } else if (currentState == 6) {
            ((MusicPlayer) this.player).seekTo(0, false);
            // A one-shot read after the rewind sends listeners the rewound position even while not
            // polling.
            timer.postUpdate();
            listeners.dispatch(new StopNotifier(this));
        }
        boolean wasPlaying = previousState == 3;
        boolean isPlaying = currentState == 3;
        // On 2→3 listeners get playing=true and polling starts with no delay; on leaving 3,
        // running is cleared and polling ends after the queued tick.
        if (wasPlaying != isPlaying) {
            listeners.dispatch(new ViewSelectedNotifier(this, isPlaying));
            if (isPlaying) {
                timer.startPolling(0L);
            } else {
                timer.running = false;
            }
        }
    }

    @Override
    public int getPosition() {
        // Called from the timer's background thread, not the main thread.
        return ((MusicPlayer) player).getCurrentPosition();
    }

    public void stop() {
        ((MusicPlayer) player).release(0);
        timer.running = false;
    }

    @Override
    public void setPosition(int progress) {
        // PlaybackTimer.handleMessage calls this on the main thread; each call queues one
        // ProgressNotifier carrying the value.
        listeners.dispatch(new ProgressNotifier(this, progress));
    }

    /**
     * Marker type; each notifier this class dispatches casts it to AudioPreviewPopup.
     */
    public interface PresenterListener {
    }
}
