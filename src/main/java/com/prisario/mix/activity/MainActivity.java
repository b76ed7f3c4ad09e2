/*
 * Drives a two-deck mixer screen on top of a shared AudioEngine whose channels 0 and 1 become the
 * left and right decks. initView builds a left and a right panel for each area of the layout,
 * fetches each deck's effects, loop, marker and spectrum objects, and registers this activity as
 * their listener. It then feeds each object's current state through the same callbacks that handle
 * live updates. Every callback picks its side by comparing the source object, or an id, with the
 * left and right fields and updates only that side's views. The RECORD_AUDIO permission gates both
 * turning on the visualizer effects and starting a recording. The lifecycle methods that touch the
 * decks check leftDeck for null first, because initView assigns it.
 */
package com.prisario.mix.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import appwall.AppWallManager;
import appwall.SettingsChangeListener;

import com.prisario.appwall.display.GiftActivity;
import com.prisario.mix.mix.HeadsetPlugController;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.view.WaveView;

import app.base.DateUtils;
import app.base.ToastUtils;
import app.ui.dialog.DialogManager;
import d.f.b.permission.AppSettingsLauncher;
import d.f.b.permission.PermissionRequest;
import app.permission.helper.PermissionHelper;
import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.Deck;
import app.audio.mixer.stream.SamplerTrack;
import app.audio.mixer.stream.PitchControl;
import app.audio.system.TrackListener;
import d.e.j.k.loop.BeatItem;
import d.e.j.k.loop.LoopController;
import d.e.j.k.loop.LoopMarkers;
import d.e.j.k.loop.LoopState;
import app.audio.mixer.stream.record.MicRecorder;
import app.audio.mixer.stream.record.ProjectionRecorder;
import app.audio.mixer.stream.record.RecordController;
import app.spectrum.AnalysisCallback;
import app.spectrum.AnalysisView;
import app.spectrum.SpectrumAnalyzer;
import app.spectrum.SpectrumData;
import app.audio.effect.EqualizerSettings;
import app.audio.effect.SpeedEffect;
import app.audio.effect.VisualizerEffect;
import audio.model.AudioStub;
import app.misc.RecordPreferences;
import app.listener.MainActivityRefresher;
import app.ui.sidepanel.AlbumRotatePanel;
import app.ui.sidepanel.BottomControls;
import app.ui.sidepanel.PanelBase;
import app.ui.sidepanel.PitchPanel;
import app.ui.sidepanel.SamplerPanel;
import app.ui.sidepanel.SoundControls;
import app.ui.sidepanel.ToolPanel;
import app.ui.sidepanel.WavePanel;
import app.privacy.AndroidUtils;
import app.update2.UpdateReminder;
import app.util.AppUtils;
import app.config.DefaultNames;
import music.mixer.audio.effect.dj.mixer.R;

import java.util.List;
import java.util.Objects;

/**
 * Hosts both decks. Every engine object it listens to outlives the activity, so each registration
 * in initView is guarded against duplicates and undone in onDestroy.
 */
public class MainActivity extends BaseDJMusicActivity implements TrackListener, AnalysisView, View.OnClickListener,
        RecordController.RecordListener, LoopController.LoopStateListener, LoopMarkers.MarkersListener,
        VisualizerEffect.VisualizerListener, PitchControl.EffectListener, SettingsChangeListener {
    /**
     * Channels 0 and 1 of the engine singleton, assigned in initView; they stay null until then,
     * which the onRestart, onStop and onDestroy guards rely on.
     */
    public Deck leftDeck, rightDeck;
    /**
     * These are each deck's effects object; initView also takes the visualizer effect from slot 6
     * of it.
     */
    public PitchControl leftTempo, rightTempo;
    /**
     * Taken from the deck's gainControl field; their loop state drives the wave view's selection.
     */
    public LoopController leftLoop, rightLoop;
    /**
     * Taken from the deck's fadeControl field; their marker list is drawn on the wave panels.
     */
    public LoopMarkers leftSync, rightSync;
    /**
     * Each deck's spectrumSource, cast to SpectrumAnalyzer wherever it is used.
     */
    public AnalysisCallback leftSampler, rightSampler;
    public VisualizerEffect leftPad, rightPad;
    public WavePanel leftWave, rightWave;
    /**
     * Lower bound in pixels for toWaveWidthDp; at the Java default of 0 the clamp only changes
     * negative input.
     */
    public int minWidth;
    public PitchPanel leftPitch, rightPitch;
    public AlbumRotatePanel leftTurntable, rightTurntable;
    public View giftWall;
    /**
     * Set the first time the visualizer permission dialog is shown, so onTrackChanged shows it at
     * most once per activity instance.
     */
    public boolean permissionAsked;
    /**
     * Item last passed to loadDeckItem for this side; onRestart compares it with the deck's
     * current item so analysis reruns only when the item changed.
     */
    public AudioItem leftItem;
    public AudioItem rightItem;
    public SoundControls leftSound, rightSound;
    public BottomControls leftBottomBar, rightBottomBar;
    public ToolPanel leftDeckPanel, rightDeckPanel;
    public SamplerPanel leftSamples, rightSamples;
    public ImageView recordIcon;
    public TextView recordTime;
    /**
     * Holds RECORD_AUDIO only; both the recording flow and the visualizer activation check this
     * array.
     */
    public static final String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};

    /**
     * AudioStub events refresh the progress of both decks, and any other event is forwarded to
     * both wave panels.
     */
    @Override
    public void onEvent(Object event) {
        if (event instanceof AudioStub) {
            onProgress(leftDeck, leftDeck.getRawPosition(), leftDeck.getCurrentPosition());
            onProgress(rightDeck, rightDeck.getRawPosition(), rightDeck.getCurrentPosition());
        } else {
            leftWave.onEvent(event);
            rightWave.onEvent(event);
        }
    }

    /**
     * Clamps to minWidth, converts pixels to dp by the display density, then scales by 0.66. With
     * density 2.0 and 600 pixels: 600 / 2.0 = 300, times 0.66 gives 198.
     */
    public final int toWaveWidthDp(int pixels) {
        if (pixels < minWidth) pixels = minWidth;
        float scale = getResources().getDisplayMetrics().density;
        return (int) (pixels / scale * 0.66f);
    }

    /**
     * The seconds-per-sample value is always read from the left wave view, even for the right
     * deck. At 50 ms per sample it is 0.05. Any deckIndex other than 0 is treated as the right
     * deck. If the analyzer refuses to start, the method returns early and the pitch panel's
     * hasBpm flag keeps its old value. The item field is updated in either case.
     */
    public final void loadDeckItem(int deckIndex, AudioItem item) {
        float secondsPerSample = leftWave.waveView.getDurationPerSample() / 1000.0f;

        if (deckIndex == 0) {
            leftItem = item;
            if (!((SpectrumAnalyzer) leftSampler).start(item, secondsPerSample,
                    toWaveWidthDp(leftWave.getMaxSampleCount())))
                return;
            leftPitch.hasBpm = false;
        } else {
            rightItem = item;
            if (!((SpectrumAnalyzer) rightSampler).start(item, secondsPerSample,
                    toWaveWidthDp(rightWave.getMaxSampleCount())))
                return;
            rightPitch.hasBpm = false;
        }
    }

    /**
     * A null item cancels that deck's spectrum analysis before the title, album art and bottom bar
     * are reset. For a non-null item, the permission block runs only until permissionAsked is set.
     * After the dialog has been shown once, later tracks reach neither branch, so the visualizers
     * are then only turned on by the permission callbacks.
     */
    @Override
    public void onTrackChanged(Deck deck, AudioItem audio) {
        if (deck == leftDeck) {
            if (audio == null)
                ((SpectrumAnalyzer) leftSampler).cancel();
            leftWave.showTitle(audio);
            leftTurntable.loadAlbumArt(audio);
            leftBottomBar.onItemChanged(audio);
        } else if (deck == rightDeck) {
            if (audio == null)
                ((SpectrumAnalyzer) rightSampler).cancel();
            rightWave.showTitle(audio);
            rightTurntable.loadAlbumArt(audio);
            rightBottomBar.onItemChanged(audio);
        }
        // Without the permission, a non-cancelable dialog requests it with code 12307. With the
        // permission already held, the visualizer effects of both decks are switched on directly.
        if (audio != null && !permissionAsked) {
            if (!ToastUtils.hasPermissions(this, permissions)) {
                permissionAsked = true;
                DialogManager.AdConfigBuilder uiConfig = AppUtils.buildAdConfig(this);
                uiConfig.message = getString(R.string.permission_visualizer_ask);
                PermissionHelper helper = PermissionHelper.create(this);
                // The fallbacks below fill only the fields that the builder from AppUtils left
                // null. The message was already set just above.
                if (uiConfig.title == null)
                    uiConfig.title = helper.getContext().getString(R.string.permission_title);
                if (uiConfig.message == null)
                    uiConfig.message = helper.getContext().getString(R.string.permission_storage_ask);
                if (uiConfig.positiveText == null)
                    uiConfig.positiveText = helper.getContext().getString(android.R.string.ok);
                if (uiConfig.negativeText == null)
                    uiConfig.negativeText = helper.getContext().getString(android.R.string.cancel);
                // Both flags are off, so the user must answer through the dialog's buttons.
                uiConfig.cancelable = false;
                uiConfig.canceledOnTouchOutside = false;
                // 12307: request code of the visualizer permission
                ToastUtils.requestPermissions(new PermissionRequest(helper, permissions, 12307, uiConfig));
            } else {
                leftPad.setActive(true);
                rightPad.setActive(true);
            }
        }
    }

    /**
     * Position 0 pulses the left sound controls and 1 the right; any other position does nothing.
     */
    public void applySpectrum(int position, EqualizerSettings settings) {
        if (position == 0) {
            Objects.requireNonNull(leftTurntable);
            leftSound.pulse(settings);
        } else if (position == 1) {
            Objects.requireNonNull(rightTurntable);
            rightSound.pulse(settings);
        }
    }

    /**
     * The result's capacity field names the channel, and values other than 0 and 1 are ignored.
     * The wave buffer and the BPM, taken from loudness, are applied before the levels check. A
     * result without levels therefore still updates the wave and the BPM but skips the progress
     * refresh. initView calls this with each analyzer's stored result to restore the views.
     */
    public void applySamplerResult(SpectrumData result) {
        int channel = result.capacity;
        if (channel == 0) {
            leftWave.setWaveBuffer(result);
            Objects.requireNonNull(leftTurntable);
            leftPitch.setBpm(result.loudness);
            if (result.levels == null) return;
            onProgress(leftDeck, leftDeck.getRawPosition(), leftDeck.getCurrentPosition());
        } else if (channel == 1) {
            rightWave.setWaveBuffer(result);
            Objects.requireNonNull(rightTurntable);
            rightPitch.setBpm(result.loudness);
            if (result.levels == null) return;
            onProgress(rightDeck, rightDeck.getRawPosition(), rightDeck.getCurrentPosition());
        }
    }

    @Override
    public boolean isLandscape() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Any non-zero flag value selects the reset button. Flags of 4 select it, and 0 deselects it.
     */
    @Override
    public void onIntChanged(PitchControl pitch, int bit) {
        if (pitch == leftTempo) leftBottomBar.resetButton.setSelected(bit != 0);
        else if (pitch == rightTempo) rightBottomBar.resetButton.setSelected(bit != 0);
    }

    /**
     * The raw tempo value goes through SpeedEffect.convertTempo before reaching the wave view. Any
     * PitchControl other than leftTempo updates the right wave.
     */
    @Override
    public void onFloatChanged(PitchControl pitch, float value) {
        float speed = SpeedEffect.convertTempo(value);
        if (leftTempo == pitch) {
            leftWave.waveView.setTempo(speed);
        } else {
            rightWave.waveView.setTempo(speed);
        }
    }

    /**
     * Playing state drives the wave animation, the platter rotation, the visualizer and the volume
     * bar shine for the matching deck.
     */
    @Override
    public void onPlayingChanged(Deck deck, boolean playing) {
        if (deck == leftDeck) {
            leftWave.waveView.setPlaying(playing);
            leftTurntable.albumView.setRotateEnable(playing);
            leftSound.visualizerView.setPlaying(playing);
            leftSound.volumeSeekBar.setShine(playing);

            // The left and right decks both report to the one cross-fade bar held by the left
            // bottom bar, as its left or right playing state. The null check covers layouts
            // without that bar.
            if (leftBottomBar.crossFadeSeekBar != null) {
                leftBottomBar.crossFadeSeekBar.setLeftPlaying(playing);
            }
            leftBottomBar.playPauseButton.setSelected(playing);
        } else if (deck == rightDeck) {
            rightWave.waveView.setPlaying(playing);
            rightTurntable.albumView.setRotateEnable(playing);
            rightSound.visualizerView.setPlaying(playing);
            rightSound.volumeSeekBar.setShine(playing);

            // the cross fade bar lives in the left bottom bar only
            if (leftBottomBar.crossFadeSeekBar != null) {
                leftBottomBar.crossFadeSeekBar.setRightPlaying(playing);
            }
            rightBottomBar.playPauseButton.setSelected(playing);
        }
    }

    /**
     * Passes the values straight to the matching wave panel's time display; other decks are
     * ignored.
     */
    @Override
    public void onProgress(Deck deck, int position, int duration) {
        if (deck == leftDeck) leftWave.updateTime(position, duration);
        else if (deck == rightDeck) rightWave.updateTime(position, duration);
    }

    /**
     * Passing null makes onTrackChanged cancel the analyzer and clear the title, art and bottom
     * bar. The permission flow is skipped because the item is null.
     */
    @Override
    public void onPrepared(Deck deck) {
        onTrackChanged(deck, null);
    }

    /**
     * Clears the pressed look of both wave views, interrupts any platter drag and sets the platter
     * rotation back to 0 degrees.
     */
    @Override
    public void onStopped(Deck deck) {
        if (deck == leftDeck) {
            leftWave.waveProgressView.setPressed(false);
            leftWave.waveView.setPressed(false);
            leftTurntable.albumView.setInterruptDrag(true);
            leftTurntable.albumView.setRotateDegrees(0);

        } else if (deck == rightDeck) {
            rightWave.waveProgressView.setPressed(false);
            rightWave.waveView.setPressed(false);
            rightTurntable.albumView.setInterruptDrag(true);
            rightTurntable.albumView.setRotateDegrees(0);
        }
    }

    public void onReady() {

    }

    /**
     * A null bundle means a fresh start, so the shared engine is reset: crossfade 0.5, both
     * channel and gain volumes 1, and loop, marker and effect state cleared on every channel. When
     * the activity is recreated with a saved bundle, the engine keeps its mix.
     */
    @Override
    public void initView(View view, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            AudioEngine engine = AudioEngine.getInstance();
            engine.setCrossfade(0.5f);
            engine.channels[0].setChannelVolume(1f);
            engine.channels[1].setChannelVolume(1f);
            SamplerTrack leftGain = engine.gains[0];
            leftGain.setVolume(1f);
            SamplerTrack rightGain = engine.gains[1];
            rightGain.setVolume(1f);
            for (Deck channel : engine.channels) {
                channel.gainControl.reset();
                channel.fadeControl.reset();
                channel.effects.resetEffects();
            }

        }
        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Pauses the decks when headphones are unplugged, if the setting asks for it.
        HeadsetPlugController.getInstance();
        //top layout
        View topLayout = view.findViewById(R.id.top_layout);
        // Both wave panels are built from the same top layout; the boolean picks the left or right
        // side inside it.
        leftWave = new WavePanel(this, topLayout, true);
        rightWave = new WavePanel(this, topLayout, false);

        leftPitch = new PitchPanel(this, topLayout.findViewById(R.id.pitch_layout_left), true);
        rightPitch = new PitchPanel(this, topLayout.findViewById(R.id.pitch_layout_right), false);

        //middle layout
        View middleLayout = view.findViewById(R.id.middle_layout);
        FrameLayout leftMiddleLayout = middleLayout.findViewById(R.id.container_left);
        FrameLayout rightMiddleLayout = middleLayout.findViewById(R.id.container_right);
        this.leftDeckPanel = new ToolPanel(this, leftMiddleLayout, true);
        this.rightDeckPanel = new ToolPanel(this, rightMiddleLayout, false);
        // The platter panels are owned by the tool panels, not created here.
        leftTurntable = leftDeckPanel.subPanelController;
        rightTurntable = rightDeckPanel.subPanelController;

        View leftSoundLayout = middleLayout.findViewById(R.id.sound_layout);
        leftSound = new SoundControls(this, leftSoundLayout, true);
        // Both sound controls share one layout. The record, samples and gift wall views below are
        // also looked up in it.
        rightSound = new SoundControls(this, leftSoundLayout, false);

        leftSamples = new SamplerPanel(this, leftMiddleLayout, true);
        rightSamples = new SamplerPanel(this, rightMiddleLayout, false);

        View recordLayout = leftSoundLayout.findViewById(R.id.record_layout);
        recordLayout.setOnClickListener(this);
        this.recordIcon = recordLayout.findViewById(R.id.record_icon);
        this.recordTime = recordLayout.findViewById(R.id.record_time);

        leftSoundLayout.findViewById(R.id.samples).setOnClickListener(this);

        this.giftWall = leftSoundLayout.findViewById(R.id.gift_wall);
        giftWall.setOnClickListener(this);

        //bottom layout
        View bottomLayout = view.findViewById(R.id.bottom_layout);
        leftBottomBar = new BottomControls(this, bottomLayout, true, leftDeckPanel);
        rightBottomBar = new BottomControls(this, bottomLayout, false, rightDeckPanel);


        // Each contains check keeps this activity in a listener list at most once, so callbacks
        // never fire twice for one event.
        leftDeck = AudioEngine.getInstance().getChannel(0);
        rightDeck = AudioEngine.getInstance().getChannel(1);
        if (!leftDeck.listeners.items.contains(this))
            leftDeck.listeners.items.add(this);
        if (!rightDeck.listeners.items.contains(this))
            rightDeck.listeners.items.add(this);

        leftTempo = leftDeck.effects;
        rightTempo = rightDeck.effects;
        if (!leftTempo.listeners.items.contains(this))
            leftTempo.listeners.items.add(this);
        if (!rightTempo.listeners.items.contains(this))
            rightTempo.listeners.items.add(this);

        leftLoop = leftDeck.gainControl;
        rightLoop = rightDeck.gainControl;
        if (!leftLoop.listeners.items.contains(this))
            leftLoop.listeners.items.add(this);
        if (!rightLoop.listeners.items.contains(this))
            rightLoop.listeners.items.add(this);

        leftSync = leftDeck.fadeControl;
        rightSync = rightDeck.fadeControl;
        // The LoopMarkers listeners are a collection held directly, unlike the .items wrappers
        // used for the other sources.
        if (!leftSync.listeners.contains(this))
            leftSync.listeners.add(this);
        if (!rightSync.listeners.contains(this))
            rightSync.listeners.add(this);

        // The modulo keeps the index inside the channel array. With two channels, 0 % 2 = 0 and 1
        // % 2 = 1. With one channel, both sides would get channel 0's source.
        leftSampler = AudioEngine.getInstance().channels[0 % AudioEngine.getInstance().channels.length].spectrumSource;
        rightSampler = AudioEngine.getInstance().channels[1 % AudioEngine.getInstance().channels.length].spectrumSource;

        // 设置分析视图
        ((SpectrumAnalyzer) leftSampler).view = this;
        ((SpectrumAnalyzer) rightSampler).view = this;

        // 视觉效果
        leftPad = (VisualizerEffect) leftTempo.getEffect(6);
        // Effect slot 6 of each deck's effects is cast to VisualizerEffect.
        rightPad = (VisualizerEffect) rightTempo.getEffect(6);
        // The listener is set before refresh is called, and onDestroy clears it and refreshes in
        // the same order.
        leftPad.listener = this;
        leftPad.refresh();
        rightPad.listener = this;
        rightPad.refresh();

        // From here to the record block, each object's current state is replayed through the live
        // callbacks. A deck that was already loaded, playing or looping before this activity
        // existed then shows correctly.
        applySamplerResult(((SpectrumAnalyzer) leftSampler).result);
        applySamplerResult(((SpectrumAnalyzer) rightSampler).result);

        onTrackChanged(leftDeck, leftDeck.audioItem);
        onTrackChanged(rightDeck, rightDeck.audioItem);

        onPlayingChanged(leftDeck, leftDeck.isPlaying());
        onPlayingChanged(rightDeck, rightDeck.isPlaying());

        onProgress(leftDeck, leftDeck.getRawPosition(), leftDeck.getCurrentPosition());
        onProgress(rightDeck, rightDeck.getRawPosition(), rightDeck.getCurrentPosition());

        // The reset button reflects the current effect flags, and the wave view the current tempo.
        onIntChanged(leftTempo, leftTempo.getEffectFlags());
        onIntChanged(rightTempo, rightTempo.getEffectFlags());

        onFloatChanged(leftTempo, leftTempo.getTempo());
        onFloatChanged(rightTempo, rightTempo.getTempo());

        // Loop state is routed by channelId, which onLoopStateChanged maps to 0 for left and 1 for
        // right.
        onLoopStateChanged(leftDeck.channelId, leftLoop.loopState);
        onLoopStateChanged(rightDeck.channelId, rightLoop.loopState);

        onMarkersChanged(leftSync, leftSync.markers, leftSync.noMarker);
        onMarkersChanged(rightSync, rightSync.markers, rightSync.noMarker);

        // The engine's record controller is registered like the decks. If it is already recording,
        // the elapsed time is shown at once instead of waiting for the next progress callback.
        RecordController recordController = AudioEngine.getInstance().getEngine();
        if (!recordController.listeners.contains(this))
            recordController.listeners.add(this);
        if (recordController.isRecording()) {
            int micRecordTime = recordController.elapsedMillis;
            this.recordTime.setText(DateUtils.formatDuration(micRecordTime));
        }
        // The record icon's selected state comes from the MicRecorder recording flag.
        boolean isRecording = ((MicRecorder) recordController).recording;
        recordIcon.setSelected(isRecording);
        UpdateReminder.getInstance().checkUpdateOnCreate(this, savedInstanceState);

        // 礼物墙
        AppWallManager appWallManager = AppWallManager.getInstance();
        if (!appWallManager.listeners.items.contains(this))
            appWallManager.listeners.items.add(this);
        // The gift wall is visible only when DefaultNames.enabled is false.
        boolean isNoAdsPurchased = !DefaultNames.enabled;
        ToastUtils.setVisible(giftWall, isNoAdsPurchased);

        // The refresher runs on the UI thread after initView returns.
        view.post(new MainActivityRefresher(this));
    }

    /**
     * Routes the marker list and the separate no-sync item to the matching wave panel; other
     * marker sources are ignored.
     */
    @Override
    public void onMarkersChanged(LoopMarkers markers, List<BeatItem> beatList, BeatItem noSync) {
        if (markers == leftSync) {
            leftWave.setWaveData(beatList, noSync);
        } else if (markers == rightSync) {
            rightWave.setWaveData(beatList, noSync);
        }
    }

    /**
     * Recording callbacks: state toggles the icon, and progress and start write a formatted
     * duration into the time label.
     */
    @Override
    public void onStateChanged(boolean recording) {
        recordIcon.setSelected(recording);
    }

    @Override
    public void onProgress(int duration) {
        recordTime.setText(DateUtils.formatDuration(duration));
    }

    @Override
    public void onStarted() {
        recordTime.setText(DateUtils.formatDuration(0L));
    }

    /**
     * Resets the icon and puts the plain rec label back; the output path and clip are not used
     * here.
     */
    @Override
    public void onFinished(String outputPath, int clip) {
        recordIcon.setSelected(false);
        recordTime.setText(R.string.rec);
    }

    /**
     * A ProjectionRecorder gets the first chance at every result, and if it consumes the result
     * nothing else runs. Code RC_REQUEST returns from the settings page opened for recording. If
     * the permission is now held, the visualizers are turned on and recording starts. Code 12307
     * only turns on the visualizers.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RecordController controller = AudioEngine.getInstance().getEngine();
        if (controller instanceof ProjectionRecorder &&
                ((ProjectionRecorder) controller).onProjectionResult(this, requestCode, resultCode, data))
            return;
        if (requestCode == RC_REQUEST) {
            if (!ToastUtils.hasPermissions(this, permissions)) return;
            leftPad.setActive(true);
            rightPad.setActive(true);
            AudioEngine.getInstance().playFile(this, "Output", this);
            return;
        }
        if (requestCode == 12307) {
            if (!ToastUtils.hasPermissions(this, permissions)) return;
            leftPad.setActive(true);
            rightPad.setActive(true);
            return;
        }
        // 10001: audio picked for the left deck, 10002: for the right deck
        if (requestCode == 10001 || requestCode == 10002) {
            if (data == null) return;
            AudioItem audio = data.getParcelableExtra("KEY_AUDIO_ITEM");
            if (audio == null) return;
            int channelId = requestCode == 10001 ? 0 : 1;
            SharedPreferences preferences = RecordPreferences.getInstance().resolvePreferences();
            boolean autoPlay = preferences != null ? preferences.getBoolean("auto_play_after_add", false) : false;
            AudioEngine.getInstance().getChannel(channelId).loadItem(audio, autoPlay);
            loadDeckItem(channelId, audio);
        }
    }

    /**
     * Request code for the record permission; 12307 is the visualizer one.
     */
    private static final int RC_REQUEST = 12306;

    /**
     * The permission is checked again, and if it is still missing the request is handled as
     * denied, which opens the settings dialog.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == RC_REQUEST) {
            if (!ToastUtils.hasPermissions(this, permissions)) {
                onPermissionsDenied(requestCode, perms);
                return;
            }
            leftPad.setActive(true);
            rightPad.setActive(true);
            AudioEngine.getInstance().playFile(this, "Output", this);
        } else if (requestCode == 12307) {
            if (!ToastUtils.hasPermissions(this, permissions)) {
                onPermissionsDenied(requestCode, perms);
                return;
            }
            leftPad.setActive(true);
            rightPad.setActive(true);
        }
    }

    /**
     * Opens a settings prompt whose message depends on the request code, with fallbacks for any
     * empty field. The request code is passed through when positive, so code 12306 returns as
     * 12306 to onActivityResult's RC_REQUEST branch. Zero or a negative code becomes 16061.
     */
    @Override
    public void onPermissionsDenied(final int requestCode, List<String> perms) {
        DialogManager.AdConfigBuilder uiConfig = AppUtils.buildAdConfig(this);
        if (requestCode == RC_REQUEST)
            uiConfig.message = getString(R.string.permissions_record_again);
        else if (requestCode == 12307)
            uiConfig.message = getString(R.string.permission_visualizer_ask_again);
        if (TextUtils.isEmpty(uiConfig.title))
            uiConfig.title = getString(R.string.permission_title);
        if (TextUtils.isEmpty(uiConfig.message))
            uiConfig.message = getString(R.string.permission_storage_ask_again);
        if (TextUtils.isEmpty(uiConfig.positiveText))
            uiConfig.positiveText = getString(R.string.permission_open);
        if (TextUtils.isEmpty(uiConfig.negativeText))
            uiConfig.negativeText = getString(android.R.string.cancel);
        uiConfig.cancelable = false;
        uiConfig.canceledOnTouchOutside = false;
        new AppSettingsLauncher(this, uiConfig, requestCode > 0 ? requestCode : 16061, 0).launchSettings();
    }

    /**
     * Fragment back stack entries are popped first. While recording, a press only stops the
     * recording and stays on the screen. The next press stops every channel and leaves.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            super.onBackPressed();
            return;
        }
        if (((MicRecorder) AudioEngine.getInstance().getEngine()).recording) {
            AudioEngine.getInstance().getEngine().stop();
        } else {
            AudioEngine.getInstance().stopAll();
            super.onBackPressed();
        }
    }

    /**
     * The record button needs at least one active deck, and otherwise shows a tip. With the
     * permission it starts recording into "Output", and without it asks with RC_REQUEST. The
     * samples button toggles both sides between the tool panels (when deselected) and the sampler
     * panels (when selected). The left panel is attached directly and the right one through
     * slideInPanel.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_layout:
                if (leftDeck.isActive() || rightDeck.isActive()) {
                    if (!ToastUtils.hasPermissions(this, permissions)) {
                        DialogManager.AdConfigBuilder uiConfig = AppUtils.buildAdConfig(this);
                        uiConfig.message = getString(R.string.permissions_record_ask);
                        PermissionHelper helper = PermissionHelper.create(this);
                        if (uiConfig.title == null)
                            uiConfig.title = helper.getContext().getString(R.string.permission_title);
                        if (uiConfig.message == null)
                            uiConfig.message = helper.getContext().getString(R.string.permission_storage_ask);
                        if (uiConfig.positiveText == null)
                            uiConfig.positiveText = helper.getContext().getString(android.R.string.ok);
                        if (uiConfig.negativeText == null)
                            uiConfig.negativeText = helper.getContext().getString(android.R.string.cancel);
                        uiConfig.cancelable = false;
                        uiConfig.canceledOnTouchOutside = false;
                        ToastUtils.requestPermissions(new PermissionRequest(helper, permissions, RC_REQUEST, uiConfig));
                    } else
                        AudioEngine.getInstance().playFile(this, "Output", this);
                } else
                    ToastUtils.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.record_prepare_tips));
                break;
            case R.id.gift_wall:
                if (AndroidUtils.isClickAllowed()) {
                    Objects.requireNonNull(AppWallManager.getInstance());
                    GiftActivity.start(this, 0);
                }
                break;
            case R.id.samples:
                // 音效
                PanelBase slideInPanel;
                if (v.isSelected()) {
                    v.setSelected(false);
                    leftDeckPanel.attachView(true);
                    slideInPanel = rightDeckPanel;
                } else {
                    v.setSelected(true);
                    leftSamples.attachView(true);
                    slideInPanel = rightSamples;
                }
                slideInPanel.attachView(true);
                break;
        }
    }

    /**
     * Refreshes progress, then reruns analysis only for a deck whose current item is non-null and
     * not equal to the item last loaded on that side.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // The decks are null when initView has not run.
        if (leftDeck == null || rightDeck == null) return;
        onProgress(leftDeck, leftDeck.getRawPosition(), leftDeck.getCurrentPosition());
        onProgress(rightDeck, rightDeck.getRawPosition(), rightDeck.getCurrentPosition());
        AudioItem audioItem = leftDeck.audioItem;
        if (audioItem != null && !audioItem.equals(leftItem)) {
            loadDeckItem(leftDeck.channelId, audioItem);
        }
        audioItem = rightDeck.audioItem;
        if (audioItem != null && !audioItem.equals(rightItem)) {
            loadDeckItem(rightDeck.channelId, audioItem);
        }
    }

    /**
     * Each channel flagged in channelActive is started, and its flag is cleared so the restart
     * happens once.
     */
    @Override
    public void onResume() {
        super.onResume();
        AudioEngine engine = AudioEngine.getInstance();
        for (int i = 0; i < engine.channels.length; ++i) {
            if (engine.channelActive[i]) {
                engine.channels[i].start();
                engine.channelActive[i] = false;
            }
        }
    }

    /**
     * The seek bar is synced before super.onStart. The null check covers the case where initView
     * has not built the bottom bar.
     */
    @Override
    public void onStart() {
        if (leftBottomBar != null)
            leftBottomBar.syncSeekBar();
        super.onStart();
    }

    /**
     * Pauses gains 0 and 1 whenever the screen stops, but only after initView has assigned the
     * decks.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (leftDeck != null) {
            AudioEngine.getInstance().getGain(0).pause();
            AudioEngine.getInstance().getGain(1).pause();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes every registration made in initView so the singleton engine objects stop
        // calling into this activity. The analyzer and visualizer references are cleared as well.
        if (leftDeck != null) {
            // The tool and sampler panels release their own resources before the listener lists
            // are cleaned.
            leftDeckPanel.dispose();
            rightDeckPanel.dispose();
            leftSamples.unregisterListener();
            rightSamples.unregisterListener();
            leftDeck.listeners.items.remove(this);
            rightDeck.listeners.items.remove(this);
            leftTempo.listeners.items.remove(this);
            rightTempo.listeners.items.remove(this);
            leftLoop.listeners.items.remove(this);
            rightLoop.listeners.items.remove(this);
            leftSync.listeners.remove(this);
            rightSync.listeners.remove(this);
            ((SpectrumAnalyzer) leftSampler).view = null;
            ((SpectrumAnalyzer) rightSampler).view = null;
            leftPad.listener = null;
            leftPad.refresh();
            rightPad.listener = null;
            rightPad.refresh();
        }
        // These two removals sit outside the leftDeck guard, so they run even when initView never
        // assigned the decks.
        AppWallManager.getInstance().listeners.items.remove(this);
        AudioEngine.getInstance().getEngine().listeners.remove(this);
        super.onDestroy();
    }

    /**
     * Ids other than 0 and 1 are ignored. The loop's active flag and its start and end times
     * become the wave view's selection, and invalidate redraws it.
     */
    @Override
    public void onLoopStateChanged(int id, LoopState state) {
        WavePanel wave;
        if (id == 0) {
            wave = leftWave;
        } else if (id == 1) {
            wave = rightWave;
        } else {
            return;
        }
        WaveView waveView = wave.waveView;
        waveView.selectionVisible = state.loopActive;
        waveView.selectionStart = state.loopStartTime;
        waveView.selectionEnd = state.loopEndTime;
        waveView.invalidate();
    }
}
