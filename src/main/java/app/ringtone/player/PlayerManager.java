/*
 * Keeps one process-wide player for list rows. play picks or resumes an audio and stop clears it.
 * The manager is registered as its own player's listener and relays state, progress and errors to
 * its listener list. selectedAudio records what is loaded: it is set before preparing and cleared
 * on stop or error.
 */
package app.ringtone.player;

import com.prisario.ringtone.entity.Audio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.base.MainHandler;
import app.ringtone.audio.dialog.AudioPlaybackListener;

/**
 * The one row player of the ringtone lists: plays a single audio at a time through an
 * AudioPreviewPlayer and forwards its events to the registered AudioPlaybackListeners on the main
 * thread.
 */
public class PlayerManager implements AudioPreviewPlayer.PreviewListener {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile PlayerManager instance;

    public final AudioPreviewPlayer player = new AudioPreviewPlayer();
    /**
     * A copy-on-write list lets listeners add or remove themselves while events are being
     * delivered.
     */
    public final List<AudioPlaybackListener> listeners = new CopyOnWriteArrayList<>();
    public Audio selectedAudio;

    private PlayerManager() {
        player.listeners.add(this);
    }

    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Never returns null: with nothing selected it falls back to Audio.createDefault().
     */
    public Audio getCurrentAudio() {
        return selectedAudio != null ? selectedAudio : Audio.createDefault();
    }

    public Audio getPlayingAudio() {
        return getCurrentAudio();
    }

    public int getCurrentPosition() {
        return player.getPosition();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * True from the start of a prepare onward, as long as an audio is selected.
     */
    public boolean isActive() {
        return selectedAudio != null && (player.preparing || player.isPrepared());
    }

    /**
     * Resumes the current audio, or switches to another one and starts it once prepared.
     */
    public void play(Audio audio) {
        if (audio == null) {
            return;
        }
        // The same audio (by equals) already prepared is only resumed and keeps its position.
        // Anything else is announced and then loaded from scratch.
        if (audio.equals(selectedAudio) && player.isPrepared()) {
            player.play();
            return;
        }
        selectedAudio = audio;
        notifyAudioChanged(audio);
        player.prepareAndStart(audio, true, new PrepareCallback(this, audio));
    }

    public void pause() {
        player.pause();
    }

    /**
     * After a stop, listeners hear the default audio rather than null.
     */
    public void stop() {
        player.reset(true);
        selectedAudio = null;
        notifyAudioChanged(getCurrentAudio());
    }

    public void release() {
        stop();
    }

    /**
     * With nothing selected and nothing playing this does nothing.
     */
    public void togglePlay() {
        if (player.isPlaying()) {
            player.pause();
        } else if (selectedAudio != null) {
            play(selectedAudio);
        }
    }

    public void togglePause() {
        togglePlay();
    }

    public void togglePlayPause() {
        togglePlay();
    }

    /**
     * Always posted to the main thread, so it can be called from any thread; listeners hear the
     * change only after this call returns.
     */
    public void notifyAudioChanged(final Audio audio) {
        MainHandler.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                for (AudioPlaybackListener l : listeners) {
                    l.onAudioChanged(audio);
                }
            }
        });
    }

    @Override
    public void onPrepared(Audio audio) {
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        for (AudioPlaybackListener l : listeners) {
            l.onPlayStateChanged(playing);
        }
    }

    @Override
    public void onPlaybackProgress(int duration, int position) {
        for (AudioPlaybackListener l : listeners) {
            l.onPlaybackProgress(duration, position);
        }
    }

    /**
     * An error drops the selection so the next play reloads. Listeners get null here, not the
     * default audio, and are called directly rather than posted.
     */
    @Override
    public void onError(int code) {
        selectedAudio = null;
        for (AudioPlaybackListener l : listeners) {
            l.onAudioChanged(null);
        }
    }

    /**
     * Runs on the player's worker once the audio is prepared; tells the listeners which audio is
     * now loaded.
     */
    public static class PrepareCallback implements Runnable {
        public final PlayerManager manager;
        public final Audio audio;

        public PrepareCallback(PlayerManager manager, Audio audio) {
            this.manager = manager;
            this.audio = audio;
        }

        @Override
        public void run() {
            manager.notifyAudioChanged(audio);
        }
    }
}
