/*
 * Drives one MusicPlayer for BeatMusicActivity listeners. The constructor makes the controller the
 * player's listener, and onStateChanged turns each state code into a CallbackList dispatch plus,
 * when the playing state flips, a host.setPlaying call. togglePlayPause pauses, or starts once
 * audio focus is granted; reset releases the player and clears currentItem. Dispatched actions may
 * run later on the main thread and read currentItem then.
 */
package app.audio.system;

import android.util.Log;

import app.base.AppContext;
import app.base.Logger;
import app.base.ToastUtils;
import app.audio.mixer.stream.SamplerTrack;
import d.e.j.k.audiofocus.ConnectionChecker;
import app.notification.remote.NotificationController;
import com.prisario.mix.data.AudioItem;

import java.util.Objects;

import music.mixer.audio.effect.dj.mixer.R;

public class PlaybackController implements PlayerListener {
    public final NotificationController host;
    public final CallbackList<ControllerListener> listeners;
    public final SamplerTrack effect;
    public Player player;
    /**
     * Only reset assigns it in this class, to null; ItemChangedNotifier and ItemUpdateNotifier
     * read it when they run.
     */
    public AudioItem currentItem;

    public PlaybackController(NotificationController host) {
        this.host = host;
        listeners = new CallbackList<>();
        MusicPlayer player = new MusicPlayer();
        this.player = player;
        // Without this, the player's state changes never reach onStateChanged.
        player.listener = this;
        effect = new SamplerTrack(false, 1.0F);
    }

    @Override
    public void onStateChanged(Player player, int previousState, int currentState) {
        if (currentState == 2) {
            listeners.dispatch(new ItemUpdateNotifier(this));
        } else if (currentState == 7) {
            // reset(true) also clears the host's item and, if an item was set, dispatches
            // ItemChangedNotifier before the ItemClearedNotifier below.
            reset(true);
            ToastUtils.showToast(AppContext.getInstance().context, R.string.play_error);
            listeners.dispatch(new ItemClearedNotifier(this));
        } else if (currentState == 6) {
            ((MusicPlayer) this.player).seekTo(0, false);
            // Listeners are told only after the position has been rewound to 0 without starting.
            listeners.dispatch(new ControllerResetNotifier(this));
        }
        // State 3 counts as playing: 3→2 gives true≠false, so listeners get playing=false and the
        // host setPlaying(123, false); 2→2 sends nothing.
        boolean wasPlaying = previousState == 3;
        boolean isPlaying = currentState == 3;
        if (wasPlaying != isPlaying) {
            listeners.dispatch(new SelectedStateNotifier(this, isPlaying));
            host.setPlaying(123, isPlaying);
        }
    }

    public boolean isPlaying() {
        return ((MusicPlayer) player).state == 3;
    }

    /**
     * A refused audio-focus request leaves the player stopped with no message.
     */
    public void togglePlayPause() {
        if (isPlaying()) {
            ((MusicPlayer) player).pause();
        } else if (ConnectionChecker.getInstance().requestAudioFocus()) {
            ((MusicPlayer) player).start();
        }
    }

    /**
     * The player is released every time, but listeners hear of it only when an item was set, so a
     * second reset in a row dispatches nothing; notifyHost decides whether the host's item is
     * cleared too.
     */
    public void reset(boolean notifyHost) {
        MusicPlayer musicPlayer = (MusicPlayer) player;
        Objects.requireNonNull(musicPlayer);
        if (Logger.enabled) {
            Log.i("SystemAudioPlayer", "reset");
        }
        musicPlayer.release(0);
        if (currentItem != null) {
            if (notifyHost) {
                host.setAudioItem(123, null);
            }
            currentItem = null;
            listeners.dispatch(new ItemChangedNotifier(this));
        }
    }

    /**
     * Empty marker type; each notifier this class dispatches casts it to BeatMusicActivity, so any
     * other implementation fails at dispatch.
     */
    public interface ControllerListener {
    }
}
