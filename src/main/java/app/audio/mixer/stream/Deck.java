/*
 * Wraps one media player as a mixer deck. It loads an item, binds the deck's effect bank to the
 * player's audio session, and keeps loop controls, the position timer, the visualizer and the
 * shared notification state in step with player state changes. Player volume is the product of a
 * master value, set by the crossfader, and a per-deck channel value, each clamped to 0..1. Track,
 * position, play, stop and error events reach listeners as small action objects dispatched on the
 * listener list.
 */
package app.audio.mixer.stream;

import android.util.Log;

import app.audio.effect.BaseEffect;
import app.audio.effect.BassBoostEffect;
import app.audio.effect.BassBoostStrengthTask;
import app.audio.effect.EqualizerEffect;
import app.audio.effect.EqualizerSettings;
import app.audio.effect.LoudnessEffect;
import app.audio.effect.ReverbEffect;
import app.audio.effect.ReverbPresetTask;
import app.audio.effect.SpeedEffect;
import app.audio.effect.VirtualizerEffect;
import app.audio.effect.VirtualizerStrengthTask;
import app.audio.effect.VisualizerEffect;
import app.core.mix.library.MusicLibrary;
import audio.model.SelectionEvent;
import d.e.j.k.loop.LoopController;
import d.e.j.k.loop.LoopMarkers;
import d.e.j.k.loop.PlayerControls;
import app.notification.remote.NotificationController;
import app.spectrum.AnalysisCallback;
import app.spectrum.SpectrumAnalyzer;
import app.audio.system.CallbackList;
import app.audio.system.MusicPlayer;
import app.audio.system.PlaybackTimer;
import app.audio.system.Player;
import app.audio.system.PlayerListener;
import app.audio.system.TrackListener;
import app.base.AppContext;
import app.base.Logger;
import app.base.ToastUtils;
import app.support.text.util.MathUtil;
import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.data.AudioItem;

import music.mixer.audio.effect.dj.mixer.R;

public class Deck implements PlayerListener, PlaybackTimer.PositionListener {
    public final int channelId;
    public final NotificationController stateHandler;
    public final Player playback;
    public final PlaybackTimer timer;
    public final AnalysisCallback spectrumSource;
    public final PitchControl effects;
    public final LoopController gainControl;
    public final LoopMarkers fadeControl;
    public float masterVolume = 1.0F;
    public float channelVolume = 1.0F;
    
    /**
     * The loaded item; null before any load and after reset.
     */
    public AudioItem audioItem;
    
    public final CallbackList<TrackListener> listeners;

    public Deck(int paramInt, NotificationController paramPlayEntryState) {
        this.channelId = paramInt;
        this.stateHandler = paramPlayEntryState;
        this.playback = new MusicPlayer();
        ((MusicPlayer)this.playback).listener = this;
        this.gainControl = new LoopController(paramInt, new PlayerControls(this));
        this.fadeControl = new LoopMarkers(new PlayerControls(this));
        this.listeners = new CallbackList<>();
        this.spectrumSource = new SpectrumAnalyzer(paramInt);
        // Ticks at a 150 ms interval, with this deck as its PositionListener.
        this.timer = new PlaybackTimer(150L, this);
        // The effect bank is keyed by channelId, so each deck keeps its own effect preferences.
        this.effects = new PitchControl(this.channelId);
    }

    @Override
    public void onStateChanged(Player player, int previousState, int currentState) {
        // State 2 re-announces the loaded item, 7 resets the deck and reports an error, and 6
        // rewinds to 0 and reports a stop. The play-state block below still runs after any of
        // them.
        if (currentState == 2) {
            this.listeners.dispatch(new ItemReloadNotifier(this));
            this.timer.postUpdate();
        } else if (currentState == 7) {
            // If an item was loaded, reset sends the item-cleared notice before the error notice
            // below.
            reset();
            ToastUtils.show(AppContext.getInstance().context, R.string.play_error);
            this.timer.postUpdate();
            this.listeners.dispatch(new ErrorNotifier(this));
        } else if (currentState == 6) {
            seekTo(0);
            this.listeners.dispatch(new StopNotifier(this));
        } 
        boolean isPlaying = false;
        // Only state 3 counts as playing, as in isPlaying, and the block below runs only on a
        // change into or out of 3. Example: 3 to 6 rewinds, reports the stop, then reports not
        // playing and stops polling.
        boolean wasPlaying = (previousState == 3);
        if (currentState == 3)
            isPlaying = true; 
        if (wasPlaying != isPlaying) {
            this.listeners.dispatch(new PlayingStateNotifier(this, isPlaying));
            if (isPlaying) {
                this.timer.startPolling(0L);
            } else {
                this.timer.running = false;
            } 
            // The visualizer captures only while playing; on stop it hands its session id and last
            // spectrum to its listener, which is cast to MainActivity.
            VisualizerEffect visualizerEffect = (VisualizerEffect)this.effects.getEffect(6);
            if (Logger.enabled) {
                Log.e("SystemVisualizer", "setPlaying :" + isPlaying);
            }
            visualizerEffect.capturing = isPlaying;
            if (!isPlaying) {
                VisualizerEffect.VisualizerListener listener = visualizerEffect.listener;
                if (listener != null) {
                    int i = visualizerEffect.sessionId;
                    EqualizerSettings equalizerSettings = visualizerEffect.spectrum;
                    ((MainActivity)listener).applySpectrum(i, equalizerSettings);
                } 
            } 
            LoopController loopController = this.gainControl;
            // The loop ticker polls only while a loop is active and the deck is playing; otherwise
            // it is stopped.
            loopController.pendingSeek = isPlaying;
            if (loopController.loopState.loopActive && isPlaying) {
                loopController.ticker.startPolling(0L);
            } else {
                loopController.ticker.running = false;
            } 
            this.stateHandler.setPlaying(this.channelId, isPlaying);
        } 
    }

    @Override
    public int getPosition() {
        return getCurrentPosition();
    }

    @Override
    public void setPosition(int paramInt) {
        // The notifier stores this position and adds the duration when it is dispatched.
        this.listeners.dispatch(new PositionNotifier(this, paramInt));
    }
    
    public int getCurrentPosition() {
        return ((MusicPlayer)this.playback).getCurrentPosition();
    }

    /**
     * Returns the player's duration field, not the current position.
     */
    public int getRawPosition() {
        return ((MusicPlayer)this.playback).duration;
    }

    public boolean isPlaying() {
        return (((MusicPlayer)this.playback).state == 3);
    }

    public boolean isActive() {
        // True for player states 2 through 6 inclusive.
        return (((MusicPlayer)this.playback).state >= 2 && ((MusicPlayer)this.playback).state <= 6);
    }

    public void pause() {
        ((MusicPlayer)this.playback).pause();
    }

    public void start() {
        ((MusicPlayer)this.playback).start();
    }

    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        } 
    }

    public void reset() {
        MusicPlayer musicPlayer = (MusicPlayer)this.playback;
        if (Logger.enabled) {
            Log.i("SystemAudioPlayer", "reset");
        }
        musicPlayer.release(0);
        this.gainControl.reset();
        this.fadeControl.reset();
        PitchControl pitchControl = this.effects;
        // detach every effect from the released audio session
        for (int i = 0; i < pitchControl.effectsById.size(); i++) {
            BaseEffect baseEffect = pitchControl.effectsById.valueAt(i);
            // Only effects still bound are refreshed, so a second reset does no extra effect work.
            if (baseEffect.handle != 0) {
                baseEffect.handle = 0;
                baseEffect.refresh();
            }
        }
        ((SpectrumAnalyzer)this.spectrumSource).cancel();
        // Listeners and the shared state are told only when an item was loaded, so resetting an
        // empty deck sends nothing.
        if (this.audioItem != null) {
            this.stateHandler.setAudioItem(this.channelId, null);
            this.audioItem = null;
            this.listeners.dispatch(new ChannelItemNotifier(this));
        } 
    }

    public void seekTo(int paramInt) {
        ((MusicPlayer)this.playback).seekTo(paramInt, false);
        this.timer.postUpdate();
    }

    /**
     * Passes its flag through to MusicPlayer.seekTo; seekTo always passes false.
     */
    public void seekWithFlush(int paramInt, boolean paramBoolean) {
        ((MusicPlayer)this.playback).seekTo(paramInt, paramBoolean);
        this.timer.postUpdate();
    }

    public void loadItem(AudioItem paramAudioItem, boolean paramBoolean) {
        ((MusicPlayer)this.playback).setVolume(this.masterVolume * this.channelVolume);
        ((MusicPlayer)this.playback).setDataSource(paramAudioItem.path, paramBoolean);
        PitchControl pitchControl = this.effects;
        // The session id is read after setDataSource, so the effects bind to the session the
        // player holds once the new source is set.
        int sessionId = ((MusicPlayer)this.playback).audioSessionId;
        // the effects are set up from the saved preferences only once
        if (!pitchControl.initialized) {
            EqualizerEffect equalizerEffect = (EqualizerEffect)pitchControl.getEffect(0);
            float[] bandValues = new float[5];
            // When nothing is saved, bands read 0.5, bass boost and virtualizer 0, the reverb
            // preset 0 and loudness off.
            for (int j = 0; j < 5; j++)
                bandValues[j] = pitchControl.getEqualizerBand(j); 
            equalizerEffect.setBandValues(bandValues);
            equalizerEffect.setActive(true);
            BassBoostEffect bassBoostEffect = (BassBoostEffect)pitchControl.getEffect(1);
            bassBoostEffect.strength = pitchControl.getBassBoost();
            bassBoostEffect.refresh();
            bassBoostEffect.runAsync(new BassBoostStrengthTask(bassBoostEffect));
            bassBoostEffect.setActive(true);
            VirtualizerEffect virtualizerEffect = (VirtualizerEffect)pitchControl.getEffect(2);
            virtualizerEffect.strength = pitchControl.getVirtualizer();
            virtualizerEffect.refresh();
            virtualizerEffect.runAsync(new VirtualizerStrengthTask(virtualizerEffect));
            virtualizerEffect.setActive(true);
            ReverbEffect reverbEffect = (ReverbEffect)pitchControl.getEffect(3);
            // The reverb key is built here as reverb_ plus the deck's id, not through
            // getFloatPref, and is read as an int.
            reverbEffect.presetIndex = pitchControl.prefs.getInt(MathUtil.startBuilder("reverb_").append(pitchControl.sessionId).toString(), 0);
            reverbEffect.refresh();
            reverbEffect.runAsync(new ReverbPresetTask(reverbEffect));
            reverbEffect.setActive(true);
            ((LoudnessEffect)pitchControl.getEffect(4)).setActive(pitchControl.getEffectEnabled(4, false));
            SpeedEffect speedEffect = (SpeedEffect)pitchControl.getEffect(5);
            speedEffect.setActive(true);
            speedEffect.setTempo(pitchControl.getTempo());
            // Effect id 7 is only a stored switch read by isEnabled, defaulting to true; it has no
            // entry in the effect bank.
            speedEffect.applyEnabled(pitchControl.isEnabled());
            // Sends the current effect flags at once and cancels any delayed notification.
            pitchControl.notifyEffectChanged(false);
            pitchControl.initialized = true;
        } 
        // attach every effect to the player's current audio session
        for (int i = 0; i < pitchControl.effectsById.size(); i++) {
            BaseEffect baseEffect = pitchControl.effectsById.valueAt(i);
            // Only effects whose handle differs are refreshed, so reloading into the same session
            // does not rebind them.
            if (baseEffect.handle != sessionId) {
                baseEffect.handle = sessionId;
                baseEffect.refresh();
            }
        } 
        this.audioItem = paramAudioItem;
        this.stateHandler.setAudioItem(this.channelId, paramAudioItem);
        // Loop state is cleared for the new item, then the timer update and the library's
        // selection event announce it.
        this.gainControl.reset();
        this.fadeControl.reset();
        this.timer.postUpdate();
        MusicLibrary.getInstance().post(new SelectionEvent(this.channelId, paramAudioItem));
    }

    public void setMasterVolume(float paramFloat) {
        // Clamped to 0..1; example: master 0.5 with channel 0.8 gives player volume 0.4.
        this.masterVolume = Math.max(0.0F, Math.min(1.0F, paramFloat));
        ((MusicPlayer)this.playback).setVolume(this.masterVolume * this.channelVolume);
    }

    public void setChannelVolume(float paramFloat) {
        // Clamped the same way, so 1.3 becomes 1.0.
        this.channelVolume = Math.max(0.0F, Math.min(1.0F, paramFloat));
        ((MusicPlayer)this.playback).setVolume(this.masterVolume * this.channelVolume);
    }
}
