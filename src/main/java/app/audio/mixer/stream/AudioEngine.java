/*
 * Owns the mixer's two decks, two sampler tracks, two scratch-sound players, the crossfader's
 * playback controller and the current recorder, all reached through a lazily built singleton. One
 * NotificationController is passed to both decks, the crossfader and the visualizer. setCrossfade
 * turns one 0..1 position into volumes for both decks and both sampler tracks. pauseAll and
 * stopAll reach every part and cancel recording. playFile toggles recording and swaps the recorder
 * when the preferred record source no longer matches it, under the same monitor as getEngine.
 */
package app.audio.mixer.stream;

import android.app.Activity;
import android.os.Build;

import app.misc.RecordPreferences;
import app.audio.mixer.automix.AutoMixer;
import app.audio.mixer.stream.record.MicRecorder;
import app.audio.mixer.stream.record.ProjectionRecorder;
import app.audio.mixer.stream.record.RecordController;
import app.notification.remote.NotificationController;
import app.audio.system.MusicPlayer;
import app.audio.system.PlaybackController;

import java.util.List;
import java.util.Vector;

public class AudioEngine {
    public final Object lock = new Object();
    public volatile AutoMixer visualizer;
    
    /**
     * Last position given to setCrossfade; the starting 0.5 leaves both sides at full volume.
     */
    public float tempo = 0.5F;
    
    /**
     * Cleared by pauseAll and stopAll; Vector methods are synchronized, so adds and clears from
     * different threads do not interleave.
     */
    public final List<Runnable> pendingTasks;
    
    public final NotificationController sharedHandler;
    
    public final Deck[] channels;
    
    /**
     * One flag per deck: pauseAll(true) sets it for decks that were playing, and pauseAll(false)
     * clears every entry.
     */
    public final boolean[] channelActive;
    
    public final SamplerTrack[] gains;
    
    public final DiscSoundPlayer[] discPlayers;
    public PlaybackController crossfader;
    public RecordController audioMixer;
    public static volatile AudioEngine instance;
    
    /**
     * With true, playing decks get their flag set and the others keep their old flag; with false,
     * all flags are cleared. Either way every deck, both sampler tracks and the crossfader's
     * player are paused and recording is cancelled.
     */
    public void pauseAll(boolean paramBoolean) {
        this.pendingTasks.clear();
        for (int i = 0; i < this.channels.length; i++) {
            if (paramBoolean) {
                if (this.channels[i].isPlaying())
                    this.channelActive[i] = true; 
            } else {
                this.channelActive[i] = false;
            } 
            this.channels[i].pause();
        } 
        this.gains[0].pause();
        this.gains[1].pause();
        ((MusicPlayer) this.crossfader.player).pause();
        this.audioMixer.cancel();
    }
    
    /**
     * Unlike pauseAll this frees resources: decks are reset and lose their loaded item, sampler
     * tracks and cached scratch samples are released, and the crossfader is reset with true.
     */
    public void stopAll() {
        this.pendingTasks.clear();
        this.channels[0].reset();
        this.channels[1].reset();
        this.gains[0].release();
        this.gains[1].release();
        this.discPlayers[0].releaseSamples();
        this.discPlayers[1].releaseSamples();
        this.crossfader.reset(true);
        this.audioMixer.cancel();
    }
    
    public void playFile(Activity activity, String paramString, RecordController.RecordListener recordListener) {
        // A call made while recording acts as a stop: it ends the recording and returns without
        // starting anything.
        if (getEngine().isRecording()) {
            getEngine().stop();
            return;
        } 
        boolean isEngineChanged = false;
        // Locks the same monitor as the synchronized getEngine, so getEngine cannot run while the
        // old recorder is cancelled and replaced.
        synchronized (this) {
            RecordController engine = getEngine();
            // the preferred record source changed: replace the recorder
            if (engine.getSourceType() != RecordPreferences.getInstance().getRecordType()) {
                engine.cancel();
                engine.listeners.clear();
                audioMixer = createEngine();
                isEngineChanged = true;
            } 
        }
        // The listener is added only to a fresh recorder; an unchanged recorder keeps the
        // listeners it already had.
        if (isEngineChanged) {
            RecordController engine = getEngine();
            if (!engine.listeners.contains(recordListener))
                engine.listeners.add(recordListener); 
        } 
        RecordController engine = getEngine();
        // A projection recorder is not started here: on API 29+ it stores the output name and
        // launches the screen-capture intent with request code 1111, and below 29 nothing happens.
        if (engine instanceof ProjectionRecorder) {
            if (Build.VERSION.SDK_INT >= 29) {
                ProjectionRecorder projectionRecorder = (ProjectionRecorder)engine;
                projectionRecorder.outputName = paramString;
                activity.startActivityForResult(projectionRecorder.getProjectionManager().createScreenCaptureIntent(), 1111);
            } 
        } else {
            engine.start(paramString);
        } 
    }
    
    public AudioEngine() {
        this.pendingTasks = new Vector<>();
        this.sharedHandler = new NotificationController();
        this.channels = new Deck[2];
        this.channelActive = new boolean[2];
        this.gains = new SamplerTrack[2];
        
        this.discPlayers = new DiscSoundPlayer[] { new DiscSoundPlayer(), new DiscSoundPlayer() };
        this.channels[0] = new Deck(0, this.sharedHandler);
        this.channels[1] = new Deck(1, this.sharedHandler);
        this.gains[0] = new SamplerTrack(true, 1.0F);
        this.gains[1] = new SamplerTrack(true, 1.0F);
        this.crossfader = new PlaybackController(this.sharedHandler);
        this.audioMixer = createEngine();
        setCrossfade(this.tempo);
    }
    
    public static RecordController createEngine() {
        // Record type 1 picks the projection recorder only on API 29 or newer; every other case
        // gets the microphone recorder.
        return Build.VERSION.SDK_INT >= 29 && RecordPreferences.getInstance().getRecordType() == 1 ? 
                new ProjectionRecorder() : new MicRecorder();
    }
    
    /**
     * Double-checked locking; instance is volatile, so other threads see a fully built engine.
     */
    public static AudioEngine getInstance() {
        if (instance == null)
            synchronized (AudioEngine.class) {
                if (instance == null)
                    instance = new AudioEngine();
            }  
        return instance;
    }
    
    public synchronized RecordController getEngine() {
        if (this.audioMixer == null) {
            this.audioMixer = createEngine();
        } 
        return this.audioMixer;
    }
    
    public AutoMixer getVisualizer() {
        if (this.visualizer == null)
            synchronized (this.lock) {
                if (this.visualizer == null)
                    this.visualizer = new AutoMixer(this.channels, this.sharedHandler); 
            }  
        return this.visualizer;
    }
    
    public Deck getChannel(int paramInt) {
        // The index wraps by modulo, so 2 gives deck 0 and 3 gives deck 1; a negative index leaves
        // a negative remainder and throws.
        return this.channels[paramInt % this.channels.length];
    }
    
    public SamplerTrack getGain(int paramInt) {
        return this.gains[paramInt % this.gains.length];
    }
    
    // Below the middle deck 0 stays at full volume, above it deck 1 does.
    public void setCrossfade(float paramFloat) {
        // Example: 0.25 gives deck 1 and sampler track 1 volume 0.5; 0.75 gives deck 0 and sampler
        // track 0 volume 2.0 - 1.5 = 0.5. Deck clamps its value to 0..1.
        this.tempo = paramFloat;
        if (paramFloat <= 0.5F) {
            this.channels[0].setMasterVolume(1.0F);
            this.channels[1].setMasterVolume(paramFloat / 0.5F);
            this.gains[0].setVolume(1.0F);
            this.gains[1].setVolume(paramFloat / 0.5F);
        } else {
            this.channels[0].setMasterVolume(2.0F - paramFloat / 0.5F);
            this.channels[1].setMasterVolume(1.0F);
            this.gains[0].setVolume(2.0F - paramFloat / 0.5F);
            this.gains[1].setVolume(1.0F);
        } 
    }
}
