/*
 * Robolectric tests of the two-deck mixer screen, driven as a user would. Synthetic click-track
 * WAVs are picked into the decks. Taps, drags and touches on the transport, crossfader, pitch,
 * loop, EQ, cue, FX, scratch and settings controls are then checked against deck, effect and
 * player state. The helpers at the top control time: idle advances the main looper, settle also
 * drains the timer and player threads, and until polls while drawing pending Choreographer frames.
 * setUp resets the app singletons and pauses the Choreographer so each test starts like a new
 * process in a landscape window; tearDown backs out and destroys the activity.
 */
package com.prisario.mix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.mix.HeadsetPlugController;
import com.prisario.mix.service.RecordService;
import com.prisario.mix.view.CustomSeekBar;
import com.prisario.music.view.RotateStepBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import app.audio.library.TestMediaStore;
import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.Deck;
import app.audio.mixer.stream.record.RecordHost;
import app.audio.system.MusicPlayer;
import app.audio.system.PlaybackTimer;
import app.core.mix.util.TimeFormatter;
import app.misc.RecordPreferences;
import app.mix.dialog.BpmSettingDialog;
import d.e.j.k.audiofocus.ConnectionChecker;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * Writes a 16-bit mono 8 kHz PCM WAV with a decaying sine burst at the start of every beat,
     * giving the BPM detection clear onsets. At 120 BPM the period is 8000 × 60 / 120 = 4000
     * frames. Each burst lasts 400 frames (50 ms), and 14 s gives 112,000 frames.
     */
    static File clickTrack(String name, int bpm, int seconds) throws IOException {
        int rate = 8000, frames = rate * seconds, period = rate * 60 / bpm;
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
            out.writeBytes("RIFF");
            // WAV fields are little-endian while DataOutputStream writes big-endian, hence
            // reverseBytes. The RIFF size is 36 plus the data bytes, at 2 bytes per frame.
            out.writeInt(Integer.reverseBytes(36 + frames * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            // Reversed, this writes two little-endian shorts: audio format 1 (PCM) and 1 channel.
            out.writeInt(Integer.reverseBytes(0x10001));
            out.writeInt(Integer.reverseBytes(rate));
            // Byte rate is rate × 2 bytes per mono 16-bit frame.
            out.writeInt(Integer.reverseBytes(rate * 2));
            // Reversed, this gives block align 2 and 16 bits per sample.
            out.writeInt(Integer.reverseBytes(0x100002));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(frames * 2));
            for (int i = 0; i < frames; i++) {
                int p = i % period;
                // A sine scaled to 20000 fades linearly to zero over the first 400 frames of each
                // period, and the rest is silence. The peak stays below the 32767 limit of a
                // short.
                out.writeShort(Short.reverseBytes(p < 400 ? (short) (Math.sin(p * 0.6) * 20000 * (400 - p) / 400) : 0));
            }
        }
        // Registers the duration, e.g. 14000 ms, so the player shadow can prepare the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return f;
    }

    /**
     * The looper clock moves forward by ms and every main-looper task due by then runs.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs the app for the given time, then lets the position timer's thread and the decks' player
     * threads run what is due by then, and the main looper what they hand back, until neither has
     * anything left.
     */
    static void settle(long ms) {
        idle(ms);
        while (true) {
            // The timer thread is drained first because it posts position updates to the main
            // looper.
            shadowOf(PlaybackTimer.getTimerHandler().getLooper()).idle();
            for (Deck deck : AudioEngine.getInstance().channels) {
                // A deck whose player has not started its thread yet has a null handler and is
                // skipped.
                Handler player = ((MusicPlayer) deck.playback).handler;
                if (player != null) shadowOf(player.getLooper()).idle();
            }
            // The loop ends only when the main looper has nothing due. Otherwise idle(0) runs what
            // the threads handed back, and the threads are drained again.
            if (shadowOf(Looper.getMainLooper()).isIdle()) return;
            idle(0);
        }
    }

    /**
     * Waits for the condition. The display draws each frame the app asks for when it falls due:
     * with the Choreographer paused, a pending layout's barrier holds back what the app's threads
     * post to the main looper until that frame.
     */
    static void until(java.util.function.BooleanSupplier done) {
        // RecordHost.waitFor returns a boolean, and asserting it fails the test when the condition
        // never comes true.
        assertTrue(RecordHost.waitFor(() -> {
            long vsync = ShadowChoreographer.getNextVsyncTime();
            // A vsync time of 0 means no frame is pending. Otherwise the clock is advanced to the
            // frame, clamped at 0 when it is already due.
            if (vsync != 0) idle(Math.max(0, vsync - SystemClock.uptimeMillis()));
            return done.getAsBoolean();
        }));
    }

    /** A user's tap: the app throttles taps closer than 680 ms. */
    static void tap(View v) {
        // 700 ms exceeds the 680 ms throttle, so every tap counts.
        idle(700);
        assertTrue(v.performClick());
        // The 100 ms lets work posted by the click run before the caller checks state.
        idle(100);
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and event time are both now. The event is recycled after dispatch because it comes
        // from MotionEvent's pool.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        // Four evenly spaced moves; from x 0 to 100 they land at 25, 50, 75 and 100.
        for (int i = 1; i <= 4; i++) touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
        idle(100);
    }

    static void dragThumb(CustomSeekBar bar, float dx, float dy) {
        // Starts at the thumb's centre. Tests draw a bar before this, so the thumb rectangle holds
        // a drawn position.
        drag(bar, bar.thumbRect.exactCenterX(), bar.thumbRect.exactCenterY(),
                bar.thumbRect.exactCenterX() + dx, bar.thumbRect.exactCenterY() + dy);
    }

    static void draw(View v) {
        // Width and height are clamped to 1 because a bitmap cannot be created with a zero
        // dimension.
        v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    @Before
    public void setUp() {
        // each test is a fresh process for the app's own singletons
        AudioEngine.instance = null;
        ConnectionChecker.instance = null;
        HeadsetPlugController.instance = null;
        TestMediaStore.freshProcess();
        // -1 makes TimeFormatter read the time mode preference again instead of a value cached by
        // an earlier test.
        TimeFormatter.timeMode = -1;
        // Paused, the Choreographer draws frames only when until() or the idle calls reach them.
        ShadowChoreographer.setPaused(true);
        // A 780 × 360 dp landscape window.
        RuntimeEnvironment.setQualifiers("w780dp-h360dp-land");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // 500 ms lets the work posted at startup run before the test begins.
        idle(500);
    }

    @After
    public void tearDown() {
        // Back is sent before destroying, so an open dialog or exit flow is closed first.
        activity.onBackPressed();
        controller.pause().stop().destroy();
        idle(200);
    }

    /** The deck opens the library; the library answers with the picked song, as ActivityAudioLibrary does. */
    AudioItem pick(View opener, int requestCode, File wav) {
        // The opener must start the library for a result under the request code of its deck.
        tap(opener);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(ActivityAudioLibrary.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        AudioItem item = new AudioItem();
        item.path = wav.getPath();
        item.title = wav.getName();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("KEY_AUDIO_ITEM", item));
        // The request code minus 10001 gives the channel: 10001 → 0 (left), 10002 → 1 (right).
        Deck deck = AudioEngine.getInstance().getChannel(requestCode - 10001);
        // Returns only once the deck is active, its pitch panel shows a BPM and detection has set
        // the item's bpm.
        until(() -> deck.isActive() && (requestCode == 10001 ? activity.leftPitch : activity.rightPitch).hasBpm
                && deck.audioItem.bpm > 0);
        return deck.audioItem;
    }

    void loadBoth() throws IOException {
        // The left track is 120 BPM and the right 100 BPM, both 14 s.
        pick(activity.leftTurntable.albumView, 10001, clickTrack("left.wav", 120, 14));
        pick(activity.rightBottomBar.addMusicButton, 10002, clickTrack("right.wav", 100, 14));
    }

    @Test
    public void loadsTrackOnEachDeckWithWaveformAndBpm() throws Exception {
        loadBoth();
        assertEquals("left.wav", activity.leftWave.titleView.getText().toString());
        assertEquals("right.wav", activity.rightWave.titleView.getText().toString());
        assertEquals(120f, activity.leftDeck.audioItem.bpm, 1f);
        assertEquals(100f, activity.rightDeck.audioItem.bpm, 1f);
        assertEquals(120f, Float.parseFloat(activity.leftPitch.bpm2View.getText().toString()), 1f);
        assertEquals(100f, Float.parseFloat(activity.rightPitch.bpmView.getText().toString()), 1f);
        // Waveform samples arrive asynchronously, so they are waited for.
        until(() -> activity.leftWave.waveView.samples != null && activity.rightWave.waveProgressView.samples != null);
        float[] levels = activity.leftWave.waveView.samples;
        float max = 0;
        for (float l : levels) max = Math.max(max, l);
        // A peak above 0.5 shows the bursts reached the waveform levels.
        assertTrue(max > 0.5f);
        assertTrue(activity.leftTurntable.albumView.dragEnable);
        assertTrue(activity.rightBottomBar.playPauseButton.isEnabled());
    }

    @Test
    public void transportPlaysPausesSeeksAndCues() throws Exception {
        pick(activity.leftTurntable.albumView, 10001, clickTrack("t.wav", 120, 14));
        Deck deck = activity.leftDeck;
        tap(activity.leftBottomBar.playPauseButton);
        assertTrue(deck.isPlaying());
        assertTrue(activity.leftBottomBar.playPauseButton.isSelected());
        // settle advances the position timer so the duration label reads 00:01.
        settle(1000);
        assertTrue(deck.getCurrentPosition() >= 1000);
        assertEquals("00:01", activity.leftWave.durationView.getText().toString());
        tap(activity.leftBottomBar.playPauseButton);
        assertFalse(deck.isPlaying());
        assertFalse(activity.leftBottomBar.playPauseButton.isSelected());

        View wave = activity.leftWave.waveProgressView;
        draw(wave);
        // Touching half the width of a 14 s track seeks to 7000 ms, within 200.
        touch(wave, MotionEvent.ACTION_DOWN, wave.getWidth() / 2f, wave.getHeight() / 2f);
        touch(wave, MotionEvent.ACTION_UP, wave.getWidth() / 2f, wave.getHeight() / 2f);
        settle(300);
        assertEquals(7000, deck.getCurrentPosition(), 200);
        assertEquals("00:07", activity.leftWave.durationView.getText().toString());

        tap(activity.leftBottomBar.setCuesButton);
        // Setting the cue stores the current position in the deck's noMarker.
        int cue = deck.fadeControl.noMarker.position;
        assertEquals(deck.getCurrentPosition(), cue);
        deck.seekTo(2000);
        settle(300);
        // Holding call-cue plays from the cue; releasing it stops and returns to the cue.
        touch(activity.leftBottomBar.callCuesButton, MotionEvent.ACTION_DOWN, 1, 1);
        idle(500);
        assertTrue(deck.isPlaying());
        assertTrue(deck.getCurrentPosition() >= cue);
        touch(activity.leftBottomBar.callCuesButton, MotionEvent.ACTION_UP, 1, 1);
        settle(300);
        assertFalse(deck.isPlaying());
        assertEquals(cue, deck.getCurrentPosition());

        String[] texts = new String[3];
        // At 2500 ms of a 14 s track, mode 0 shows elapsed, mode 1 elapsed/-remaining (11.5 s
        // shows as 00:12) and mode 2 elapsed/total.
        for (int mode = 0; mode < 3; mode++) {
            RecordPreferences.getInstance().putInt("time_mode", mode);
            TimeFormatter.timeMode = -1;
            deck.seekTo(2500);
            settle(300);
            texts[mode] = activity.leftWave.durationView.getText().toString();
        }
        assertEquals("00:02", texts[0]);
        assertEquals("00:02/-00:12", texts[1]);
        assertEquals("00:02/00:14", texts[2]);
    }

    @Test
    public void mixingVolumeBoostCrossfaderAndLevelMeter() throws Exception {
        loadBoth();
        Deck left = activity.leftDeck, right = activity.rightDeck;
        CustomSeekBar cross = activity.leftBottomBar.crossFadeSeekBar;
        draw(cross);
        // A quarter-width drag moves the crossfade, held in the engine's tempo field, above 0.6.
        // The right deck stays at 1 and the left gets 2 − fade / 0.5; for example fade 0.75 gives
        // 0.5.
        dragThumb(cross, cross.getWidth() / 4f, 0);
        float fade = AudioEngine.getInstance().tempo;
        assertTrue(fade > 0.6f);
        assertEquals(1f, right.masterVolume, 0.001f);
        assertEquals(2f - fade / 0.5f, left.masterVolume, 0.001f);
        // The player volume is applied asynchronously, so it is polled.
        until(() -> shadowOf(((MusicPlayer) left.playback).mediaPlayer).getLeftVolume() < 0.99f);

        CustomSeekBar volume = activity.leftSound.volumeSeekBar;
        draw(volume);
        dragThumb(volume, 0, volume.getHeight() / 3f);
        assertTrue(left.channelVolume < 0.9f);
        // The player's volume is master × channel volume.
        float expected = left.masterVolume * left.channelVolume;
        until(() -> Math.abs(shadowOf(((MusicPlayer) left.playback).mediaPlayer).getLeftVolume() - expected) < 0.001f);

        // The boost button enables effect 4 on the left deck.
        tap(activity.findViewById(R.id.sound_boost_left));
        assertTrue(activity.leftTempo.getEffectEnabled(4, false));
        assertTrue(((app.audio.effect.LoudnessEffect) activity.leftTempo.getEffect(4)).canRun());

        tap(activity.leftBottomBar.playPauseButton);
        assertTrue(activity.leftDeck.isPlaying());
        // The host's Visualizer has no capture-size range (a native without a shadow), so the
        // capture it would deliver is handed to the app's listener directly.
        assertTrue(activity.leftPad.canRun());
        // A 128-byte FFT capture of all 90s, passed with 44100 as the rate.
        byte[] fft = new byte[128];
        java.util.Arrays.fill(fft, (byte) 90);
        activity.leftPad.captureListener.onFftDataCapture(null, fft, 44100);
        idle(50);
        assertTrue(activity.leftSound.visualizerView.level > 0f);
    }

    @Test
    public void pitchPanelTempoKeyLockSyncResetAndBpmDialog() throws Exception {
        loadBoth();
        app.ui.sidepanel.PitchPanel panel = activity.rightPitch;
        MusicPlayer player = (MusicPlayer) activity.rightDeck.playback;
        tap(panel.layoutPrimary.findViewById(R.id.btn_pitch));
        assertEquals(View.VISIBLE, panel.layoutSecondary.getVisibility());
        draw(panel.pitchSeekBar);
        // 0.5 is the neutral tempo, as the reset check below shows, so dragging up a fifth of the
        // height raises it above 0.55.
        dragThumb(panel.pitchSeekBar, 0, -panel.pitchSeekBar.getHeight() / 5f);
        float tempo = panel.pitchControl.getTempo();
        assertTrue(tempo > 0.55f);
        // Player speed follows SpeedEffect.convertTempo. With key lock off the pitch moves too.
        assertEquals(app.audio.effect.SpeedEffect.convertTempo(tempo), player.speed, 0.001f);
        assertNotEquals(1f, player.pitch, 0.001f);
        // The reset button is selected while the tempo is off neutral.
        assertTrue(panel.resetButton.isSelected());
        // The music button turns the pitch control off and puts the player's pitch back at 1.
        tap(panel.musicButton);
        assertFalse(panel.pitchControl.isEnabled());
        assertEquals(1f, player.pitch, 0.001f);
        tap(panel.resetButton);
        assertEquals(0.5f, panel.pitchControl.getTempo(), 0.001f);
        assertEquals(1f, player.speed, 0.001f);

        // Sync matches the right deck's tempo BPM to the left's: a 100 BPM track at 120 needs
        // speed 1.2.
        tap(panel.syncButton);
        assertEquals(activity.leftPitch.tempoBpm, panel.tempoBpm, 0.5f);
        assertEquals(1.2f, player.speed, 0.01f);

        tap(panel.bpmView);
        BpmSettingDialog dialog = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BpmSettingDialog) dialog = (BpmSettingDialog) f;
        }
        assertNotNull(dialog);
        float bpm = activity.rightDeck.audioItem.bpm;
        // Minus halves the BPM and each plus doubles it: bpm/2, then bpm, then bpm × 2.
        tap(dialog.minusButton);
        assertEquals(bpm / 2, dialog.bpm, 0.01f);
        tap(dialog.plusButton);
        tap(dialog.plusButton);
        assertEquals(bpm * 2, dialog.bpm, 0.01f);
        for (int i = 0; i < 4; i++) {
            // performClick rather than tap, so the taps are spaced by exactly 600 ms instead of
            // tap's 800 ms.
            dialog.tapButton.performClick();
            idle(600);
        }
        // four taps 600 ms apart are 100 BPM heard, at tempo 1.2
        assertEquals(100f / 1.2f, dialog.bpm, 0.5f);
        // Applying stores about 83.3 in the item, and the panel shows the 100 BPM heard at speed
        // 1.2.
        tap(dialog.applyButton);
        assertEquals(dialog.bpm, activity.rightDeck.audioItem.bpm, 0.001f);
        assertEquals(100f, Float.parseFloat(panel.bpm2View.getText().toString()), 0.5f);
    }

    @Test
    public void toolPanelLoopsEqCuesFxScratchAndRotatePeriod() throws Exception {
        pick(activity.leftTurntable.albumView, 10001, clickTrack("t.wav", 120, 14));
        Deck deck = activity.leftDeck;
        app.ui.sidepanel.ToolPanel tools = activity.leftDeckPanel;
        tap(tools.loopButton);
        app.ui.sidepanel.LoopPanel loops = tools.loopPanel;
        assertNotNull(loops.view.getParent());
        // At 120 BPM a beat is 500 ms, so the 2-beat loop set at 3000 ms spans 1000 ms.
        deck.seekTo(3000);
        tap(activity.leftBottomBar.playPauseButton);
        tap(loops.loop2Button);
        assertTrue(deck.gainControl.loopState.loopActive);
        int start = deck.gainControl.loopState.loopStartTime, end = deck.gainControl.loopState.loopEndTime;
        assertEquals(1000, end - start);
        assertTrue(activity.leftWave.waveView.selectionVisible);
        int max = 0, wraps = 0;
        // Sixty 50 ms steps give 3 s of play. A backward jump counts as a wrap, and the maximum
        // may pass the loop end by timer granularity, allowed up to 300 ms.
        for (int i = 0, last = 0; i < 60; i++, last = deck.getCurrentPosition()) {
            settle(50);
            max = Math.max(max, deck.getCurrentPosition());
            if (deck.getCurrentPosition() < last) wraps++;
        }
        assertTrue(wraps >= 2);
        assertTrue(max < end + 300);
        // Loop out releases the loop, so after 1.5 s the position is past its old end.
        tap(loops.loopOutButton);
        assertFalse(deck.gainControl.loopState.loopActive);
        idle(1500);
        assertTrue(deck.getCurrentPosition() > end);
        tap(activity.leftBottomBar.playPauseButton);

        tap(tools.eqButton);
        CustomSeekBar band = tools.eqPanel.bands.get(0).seekBar;
        draw(band);
        // Dragging the first band up a quarter of the height raises its gain above 0.55.
        dragThumb(band, 0, -band.getHeight() / 4f);
        float gain = activity.leftTempo.getEqualizerBand(0);
        assertTrue(gain > 0.55f);
        app.audio.effect.DynamicsEqualizerEffect eq = activity.leftTempo.getEffect(0);
        assertEquals(gain, eq.bandValues[0], 0.001f);
        // The dynamics processor is created asynchronously, so it is waited for before its band
        // gain is read.
        until(() -> eq.dynamics != null);
        assertTrue(eq.dynamics.getPreEqBandByChannelIndex(0, 0).getGain() > 0f);
        idle(300);
        // Once a band is changed, the EQ button takes the left theme colour.
        assertEquals(activity.getResources().getColor(R.color.theme_color_left), tools.eqButton.getCurrentTextColor());

        tap(tools.cuesButton);
        View cueA = tools.cuesPanel.cueSlots.get(0).root;
        deck.seekTo(4200);
        idle(200);
        // Tapping the empty slot at 4200 stores 4000, the 500 ms beat boundary at or before the
        // position.
        touch(cueA, MotionEvent.ACTION_DOWN, 1, 1);
        touch(cueA, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(4000, deck.fadeControl.markers.get(0).position);
        deck.seekTo(9000);
        idle(200);
        // Holding the cue plays from it, landing between 4000 and 4500 after 300 ms; releasing
        // stops playback.
        touch(cueA, MotionEvent.ACTION_DOWN, 1, 1);
        idle(300);
        assertTrue(deck.isPlaying());
        assertTrue(deck.getCurrentPosition() >= 4000 && deck.getCurrentPosition() < 4500);
        touch(cueA, MotionEvent.ACTION_UP, 1, 1);
        idle(200);
        assertFalse(deck.isPlaying());

        tap(tools.fxButton);
        RotateStepBar bass = tools.fxPanel.bassBar;
        float cx = bass.getWidth() / 2f, cy = bass.getHeight() / 2f;
        // A quarter turn from left of centre to above centre raises the bass knob.
        touch(bass, MotionEvent.ACTION_DOWN, cx - 50, cy);
        touch(bass, MotionEvent.ACTION_MOVE, cx, cy - 50);
        touch(bass, MotionEvent.ACTION_UP, cx, cy - 50);
        idle(300);
        float strength = activity.leftTempo.getBassBoost();
        assertTrue(strength > 0f);
        app.audio.effect.BassBoostEffect boost = activity.leftTempo.getEffect(1);
        assertEquals(strength, boost.strength, 0.001f);
        until(() -> boost.bassBoost != null && boost.bassBoost.getEnabled());
        // The effect's strength is scaled by 1000 and cast to short for the platform BassBoost.
        assertEquals((short) (strength * 1000), boost.bassBoost.getRoundedStrength());

        // Tapping FX again closes the panel, so the turntable is shown once more.
        tap(tools.fxButton);
        assertNotNull(activity.leftTurntable.view.getParent());
        View disc = activity.leftTurntable.albumView;
        int before = deck.getCurrentPosition();
        // A drag across the disc moves the position and plays a scratch sample.
        drag(disc, disc.getWidth() * 0.8f, disc.getHeight() / 2f, disc.getWidth() / 2f, disc.getHeight() * 0.8f);
        assertNotEquals(before, deck.getCurrentPosition());
        // a scratch sample played through BASS and was paused 100 ms after the last move
        assertEquals(1, activity.leftTurntable.scratchPlayer.sampleHandles.size());
        int scratch = activity.leftTurntable.scratchPlayer.sampleHandles.values().iterator().next();
        assertEquals(com.un4seen.bass.BASS.BASS_ACTIVE_PAUSED, com.un4seen.bass.BASS.BASS_ChannelIsActive(scratch));

        tap(activity.leftTurntable.periodLabel);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.listView);
        // The first popup item sets rotatePeriod to speedRates[0], and the label shows it with an
        // "S" suffix.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(popup.isShowing());
        assertEquals(app.config.DefaultNames.speedRates[0], activity.leftTurntable.rotatePeriod, 0.001f);
        assertEquals(app.config.DefaultNames.speedRates[0] + "S", activity.leftTurntable.periodLabel.getText().toString());
    }

    /** Opens the deck's settings sheet, taps one entry and returns the screen it started. */
    String fromSettingsSheet(int entry) {
        tap(activity.findViewById(R.id.setting));
        DialogFragment sheet = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof app.mix.dialog.DialogMainSettings || f instanceof app.mix.dialog.DialogMainSettingsNew) {
                sheet = (DialogFragment) f;
            }
        }
        assertNotNull(sheet);
        tap(sheet.getDialog().findViewById(entry));
        idle(500);
        assertFalse(sheet.isAdded());
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void settingsSheetOpensSettingsSamplerStoreAutoMixAndAppWall() {
        assertEquals(SettingActivity.class.getName(), fromSettingsSheet(R.id.ds_setting));
        assertEquals(ActivitySamplerStore.class.getName(), fromSettingsSheet(R.id.ds_sampler_store));
        assertEquals(ActivityAutoMixer.class.getName(), fromSettingsSheet(R.id.ds_auto_mix));
        assertEquals(com.prisario.appwall.display.GiftActivity.class.getName(), fromSettingsSheet(R.id.ds_hot_app));
        // With the flag on, the sheet offers the purchase entry. The finally puts the flag back so
        // other tests keep the other sheet.
        app.config.DefaultNames.useNewSettings = true;
        try {
            assertEquals(ActivitySubscriptionPurchase.class.getName(), fromSettingsSheet(R.id.ds_purchase));
            assertEquals(ActivityAutoMixer.class.getName(), fromSettingsSheet(R.id.ds_auto_mix));
        } finally {
            app.config.DefaultNames.useNewSettings = false;
        }
    }

    @Test
    public void focusLossHeadsetAndNotificationPauseAndResumeTheDecks() throws Exception {
        loadBoth();
        Deck left = activity.leftDeck, right = activity.rightDeck;
        tap(activity.leftBottomBar.playPauseButton);
        tap(activity.rightBottomBar.playPauseButton);
        // The ConnectionChecker singleton must be the listener of the last audio focus request.
        AudioManager.OnAudioFocusChangeListener focus = ConnectionChecker.getInstance();
        AudioManager audio = (AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
        assertEquals(focus, shadowOf(audio).getLastAudioFocusRequest().listener);
        // A transient loss pauses both decks and a gain resumes both.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle(100);
        assertFalse(left.isPlaying() || right.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(100);
        assertTrue(left.isPlaying() && right.isPlaying());

        // Playing started RecordService. Building it from that intent lets the test check its
        // foreground notification and send it actions.
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(update);
        assertEquals(RecordService.class.getName(), update.getComponent().getClassName());
        org.robolectric.android.controller.ServiceController<RecordService> service =
                Robolectric.buildService(RecordService.class, update).create().startCommand(0, 1);
        idle(100);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // ACTION_PLAY_PAUSE_1 toggles only the left deck; each command gets a new start id.
        service.withIntent(new Intent(activity, RecordService.class).setAction(RecordService.ACTION_PLAY_PAUSE_1)).startCommand(0, 2);
        idle(100);
        assertFalse(left.isPlaying());
        assertTrue(right.isPlaying());
        service.withIntent(new Intent(activity, RecordService.class).setAction(RecordService.ACTION_PLAY_PAUSE_1)).startCommand(0, 3);
        idle(100);
        assertTrue(left.isPlaying());

        // With Bluetooth auto-stop on, the becoming-noisy broadcast pauses both decks.
        RecordPreferences.getInstance().putBoolean2("key_bluetooth_auto_stop", true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(100);
        assertFalse(left.isPlaying() || right.isPlaying());
        service.destroy();
    }

    @Test
    public void unreadableTrackIsRefusedAndTheDeckStaysEmpty() throws Exception {
        File bad = new File(activity.getCacheDir(), "bad.wav");
        java.nio.file.Files.write(bad.toPath(), new byte[] {1, 2, 3});
        // The player shadow throws this exception when given the bad file's path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new IOException("bad"));
        tap(activity.leftTurntable.albumView);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        AudioItem item = new AudioItem();
        item.path = bad.getPath();
        item.title = "bad";
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("KEY_AUDIO_ITEM", item));
        until(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.play_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The failed load leaves the deck empty, the title at its default and play disabled.
        assertEquals(null, activity.leftDeck.audioItem);
        assertEquals(activity.getString(R.string.music), activity.leftWave.titleView.getText().toString());
        assertFalse(activity.leftBottomBar.playPauseButton.isEnabled());
        settle(300);
        assertEquals(null, activity.leftWave.waveView.samples);
        assertFalse(activity.leftPitch.hasBpm && activity.leftPitch.bpm > 0);
    }

    @Test
    public void emptyDecksRefuseRecordSyncAndBpmDialog() {
        // With both decks empty, record shows the tip and the record icon stays unselected.
        tap(activity.findViewById(R.id.record_layout));
        assertEquals(activity.getString(R.string.record_prepare_tips), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(activity.recordIcon.isSelected());
        float tempo = activity.rightTempo.getTempo();
        // Sync with no tracks leaves the tempo unchanged, and the BPM text opens no dialog.
        tap(activity.rightPitch.syncButton);
        assertEquals(tempo, activity.rightTempo.getTempo(), 0.0001f);
        tap(activity.rightPitch.bpm2View);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof BpmSettingDialog);
        }
    }

    @Test
    public void loopRulesAndTooFastTapTempo() throws Exception {
        pick(activity.leftTurntable.albumView, 10001, clickTrack("t.wav", 120, 14));
        Deck deck = activity.leftDeck;
        tap(activity.leftDeckPanel.loopButton);
        app.ui.sidepanel.LoopPanel loops = activity.leftDeckPanel.loopPanel;
        // At 11000 ms of 14000, an 8-beat loop (4000 ms at 500 ms per beat) would run past the end
        // and is refused, while a 1-beat loop fits.
        deck.seekTo(11000);
        idle(300);
        tap(loops.loop8Button);
        assertFalse(deck.gainControl.loopState.loopActive);
        tap(loops.loop1Button);
        assertTrue(deck.gainControl.loopState.loopActive);
        assertTrue(loops.loop1Button.isSelected());
        // The right arrow shifts the active loop so it ends at 12000.
        tap(loops.view.findViewById(R.id.arrow_right));
        assertEquals(7, deck.gainControl.loopState.loopIndex);
        assertEquals(12000, deck.gainControl.loopState.loopEndTime);
        tap(loops.loop2Button);
        assertFalse(deck.gainControl.loopState.loopActive);
        assertFalse(activity.leftWave.waveView.selectionVisible);

        deck.seekTo(2300);
        idle(300);
        // Loop in and out land on the beat at or before the position: 2300 → 2000 and 4100 → 4000.
        tap(loops.loopInButton);
        assertEquals(2000, deck.gainControl.loopState.loopStartTime);
        deck.seekTo(4100);
        idle(300);
        tap(loops.loopOutButton);
        assertTrue(deck.gainControl.loopState.loopActive);
        assertEquals(4000, deck.gainControl.loopState.loopEndTime);
        assertEquals(8, deck.gainControl.loopState.loopIndex);

        tap(activity.leftPitch.bpm2View);
        BpmSettingDialog dialog = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BpmSettingDialog) dialog = (BpmSettingDialog) f;
        }
        float bpm = dialog.bpm;
        // Taps 100 ms apart would mean 60000 / 100 = 600 BPM. That is refused with an error toast,
        // and the BPM is kept.
        for (int i = 0; i < 4; i++) {
            dialog.tapButton.performClick();
            idle(100);
        }
        assertEquals(activity.getString(R.string.bpm_tap_error_1), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(bpm, dialog.bpm, 0.001f);
    }
}
