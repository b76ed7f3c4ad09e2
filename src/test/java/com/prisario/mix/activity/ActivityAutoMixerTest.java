/*
 * Exercises the automatic mixer screen with generated tracks whose durations come from
 * ShadowMediaPlayer, moving the clock in 50 ms steps so deck positions and the crossfade advance.
 * open loads MusicLibrary, swaps in the given songs and play queue, and launches the screen once a
 * deck holds a song. The tests then read the AutoMixer state, the engine tempo and the views.
 * setUp starts each test on a new AudioEngine with a crossfade of 0.5, and tearDown restores the
 * 10 s transfer duration and 30 s end time in RecordPreferences and on the live mixer, because the
 * settings test changes both.
 */
package com.prisario.mix.activity;

import static app.audio.mixer.stream.record.RecordHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.prisario.mix.data.AudioItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.audio.library.TestMediaStore;
import app.audio.mixer.automix.AutoMixQueue;
import app.audio.mixer.automix.AutoMixer;
import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.Deck;
import app.base.PendingFlags;
import app.listener.AutoMixerHolder;
import app.misc.RecordPreferences;
import app.mix.dialog.AutoMixTimeDialog;
import app.playlist.task.ClearPlaylistTask;
import app.playlist.task.PlayQueue;
import app.util.AppUtils;
import app.mix.ui.touch.SwipeDismissCallback;
import music.mixer.audio.effect.dj.mixer.R;
import app.core.mix.library.MusicLibrary;

@RunWith(RobolectricTestRunner.class)
public class ActivityAutoMixerTest {

    /** Runs the app for the given time in 50 ms steps, the decks' position ticks due at each step included. */
    static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            MainActivityTest.settle(50);
        }
    }

    /**
     * Builds a single-pointer event with a down time of 0 and the current uptime, sends it
     * straight to the view and recycles it afterwards.
     */
    static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Each track is a 44-byte file of zeros in the cache directory. ShadowMediaPlayer is told the
     * track lasts seconds × 1000 ms with no preparation delay, and the AudioItem carries the same
     * length, so tracks(3, 45) gives three 45 000 ms songs with ids 1 to 3.
     */
    static List<AudioItem> tracks(int count, int seconds) throws Exception {
        List<AudioItem> items = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "track" + i + ".wav");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[44]);
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()),
                    new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
            AudioItem item = new AudioItem();
            item.id = i;
            item.title = "Track " + i;
            item.album = "Unknown";
            item.artist = "Unknown";
            item.path = f.getPath();
            item.folder = f.getParent();
            item.length = seconds * 1000;
            items.add(item);
        }
        return items;
    }

    static ActivityAutoMixer open(List<AudioItem> library) {
        return open(library, library);
    }

    /** Opens the mixer over the library's songs, with the given ones queued. */
    static ActivityAutoMixer open(List<AudioItem> library, List<AudioItem> queued) {
        MusicLibrary lib = MusicLibrary.getInstance();
        lib.loadData();
        // Both the library load and the queue load finish before the songs and queue are replaced,
        // so the screen starts from the replacement.
        assertTrue(waitFor(() -> lib.loaded && lib.playQueue.state.get() == PlayQueue.STATE_LOADED));
        lib.accept(library);
        lib.playQueue.items.clear();
        lib.playQueue.items.addAll(queued);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAutoMixer.class);
        intent.putExtra("requestLandscape", true);
        ActivityAutoMixer activity = Robolectric.buildActivity(ActivityAutoMixer.class, intent).setup().get();
        // Once the current deck has a song, 300 ms more lets playback and the views settle before
        // the test reads them.
        assertTrue(waitFor(() -> activity.mixer.currentDeck.audioItem != null));
        idle(300);
        return activity;
    }

    @Before
    public void setUp() {
        // Clearing the static instance makes the getInstance calls below work on a new engine.
        AudioEngine.instance = null;
        TestMediaStore.freshProcess();
        AudioEngine.getInstance().stopAll();
        AudioEngine.getInstance().setCrossfade(0.5f);
    }

    @After
    public void tearDown() {
        RecordPreferences.getInstance().putInt("auto_mix_transfer_duration", 10000);
        RecordPreferences.getInstance().putInt("auto_mix_end_time", 30000);
        AutoMixer mixer = AudioEngine.getInstance().getVisualizer();
        mixer.transferDuration = 10000;
        mixer.endTime = 30000;
        mixer.reset(mixer.sessionToken);
        AudioEngine.getInstance().stopAll();
        idle(200);
        // Empties the library and the play queue, in memory and through ClearPlaylistTask, before
        // close removes the MediaStore songs.
        MusicLibrary.getInstance().accept(new ArrayList<>());
        MusicLibrary.getInstance().playQueue.items.clear();
        new ClearPlaylistTask(MusicLibrary.getInstance().playQueue).run();
        ActivityAudioLibraryTest.close();
    }

    @Test
    public void playsTheQueueAndCrossfadesNearTheEndOfEachTrack() throws Exception {
        List<AudioItem> items = tracks(3, 45);
        ActivityAutoMixer activity = open(items);
        AutoMixer mixer = activity.mixer;
        Deck first = mixer.currentDeck;
        assertEquals(items.get(0), first.audioItem);
        assertTrue(first.isPlaying());
        assertEquals("Track 1", activity.titleView1.getText().toString());
        // With the 30 s end time, a 45 s track should start its crossfade once 30 s remain, at 45
        // 000 − 30 000 = 15 000 ms; this is why the position is checked against 15000.
        for (int i = 0; i < 100 && !mixer.transitioning; i++) idle(100);
        assertTrue(mixer.transitioning);
        assertTrue(first.getCurrentPosition() >= 15000);
        assertEquals(items.get(1), mixer.nextDeck.audioItem);
        assertEquals(View.VISIBLE, activity.translateMaskView.getVisibility());
        // Halfway through the 10 s transfer, the engine tempo is expected to lie strictly between
        // 0.4 and 0.8. After 5.5 s more, past the end, it should be back at 1.0 with the second
        // deck playing alone.
        idle(5000);
        float middle = AudioEngine.getInstance().tempo;
        assertTrue(middle > 0.4f && middle < 0.8f);
        idle(5500);
        assertFalse(mixer.transitioning);
        assertEquals(1.0f, AudioEngine.getInstance().tempo, 0.001f);
        assertEquals(items.get(1), mixer.currentDeck.audioItem);
        assertTrue(mixer.currentDeck.isPlaying());
        assertFalse(first.isPlaying());
        assertEquals("Track 2", activity.titleView1.getText().toString());
        assertEquals(View.VISIBLE, activity.controlPanel.getVisibility());
    }

    @Test
    public void screenControlsChangeWhatPlaysNext() throws Exception {
        // Five 120 s tracks, of which only the first four go into the library and queue; the fifth
        // arrives later through the picker result.
        List<AudioItem> items = tracks(5, 120);
        ActivityAutoMixer activity = open(items.subList(0, 4));
        AutoMixer mixer = activity.mixer;
        activity.playPauseButton.performClick();
        idle(300);
        assertFalse(mixer.isPlaying());
        assertFalse(activity.playPauseButton.isSelected());
        activity.playPauseButton.performClick();
        idle(300);
        assertTrue(mixer.isPlaying());
        activity.shuffleButton.performClick();
        assertTrue(mixer.queue.shuffle);
        activity.shuffleButton.performClick();
        assertFalse(mixer.queue.shuffle);

        int before = mixer.currentDeck.getCurrentPosition();
        View album = activity.albumView;
        // The drag starts at the top of a circle centred on the album, with a radius of half the
        // smaller half-size. It moves in 15° steps to 90°, a clockwise quarter turn on screen
        // because y grows downward, and should push the current deck more than 500 ms forward.
        float cx = album.getWidth() / 2f, cy = album.getHeight() / 2f, r = Math.min(cx, cy) / 2f;
        touch(album, MotionEvent.ACTION_DOWN, cx, cy - r);
        for (int i = 1; i <= 6; i++) {
            double a = Math.toRadians(15 * i);
            touch(album, MotionEvent.ACTION_MOVE, cx + (float) (r * Math.sin(a)), cy - (float) (r * Math.cos(a)));
        }
        touch(album, MotionEvent.ACTION_UP, cx + r, cy);
        idle(300);
        assertTrue(mixer.currentDeck.getCurrentPosition() > before + 500);

        // With track 1 playing, the upcoming list holds tracks 2 to 4.
        assertEquals(items.subList(1, 4), mixer.queue.upcoming);
        // Measuring and laying out the list by hand creates the row views that
        // findViewHolderForAdapterPosition returns.
        activity.recyclerView.measure(1000, 200);
        activity.recyclerView.layout(0, 0, 1000, 200);
        // Tapping the row at adapter position 2 makes items.get(2) the next deck and takes it out
        // of upcoming, which leaves items 1 and 3.
        activity.recyclerView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_container).performClick();
        idle(300);
        assertEquals(items.get(2), mixer.nextDeck.audioItem);
        assertEquals(Arrays.asList(items.get(1), items.get(3)), mixer.queue.upcoming);
        // While that move runs, the transition button only shows the disable_when_translate toast;
        // 10.5 s later, just over the 10 s transfer, the tapped track is current.
        activity.startTranslationView.performClick();
        assertEquals(activity.getString(R.string.disable_when_translate), ShadowToast.getTextOfLatestToast());
        idle(10500);
        assertEquals(items.get(2), mixer.currentDeck.audioItem);

        activity.recyclerView.measure(1000, 200);
        activity.recyclerView.layout(0, 0, 1000, 200);
        // The swipe callback is called directly instead of simulating a drag; swiping the row at
        // position 1 drops items.get(1).
        new SwipeDismissCallback(new AutoMixerHolder(activity)).onSwiped(
                activity.recyclerView.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        assertEquals(Arrays.asList(items.get(3)), mixer.queue.upcoming);

        activity.addAudioView.performClick();
        // The add button starts ActivityAudioLibrary for result with request 10004. For that code
        // the picker returns its songs as a list in PendingFlags, so the test fills that cache
        // itself and replies with an empty RESULT_OK Intent.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10004, pick.requestCode);
        assertEquals(ActivityAudioLibrary.class.getName(), pick.intent.getComponent().getClassName());
        PendingFlags.cache.put("KEY_AUDIO_ITEMS", new ArrayList<>(Arrays.asList(items.get(4))));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        assertEquals(activity.getString(R.string.succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(mixer.queue.upcoming.contains(items.get(4)));

        activity.startTranslationView.performClick();
        idle(300);
        assertTrue(mixer.transitioning);
        // Either remaining track may be chosen next, so the check accepts items 3 or 4.
        assertTrue(items.subList(3, 5).contains(mixer.nextDeck.audioItem));
    }

    @Test
    public void shuffleStartsANewPassWhenTheQueueRunsOut() throws Exception {
        // The queue is built without a mixer. With shuffle on, taking one item starts a pass over
        // the three sources, so two stay in remaining.
        AutoMixQueue queue = new AutoMixQueue(null);
        queue.shuffle = true;
        queue.sources.addAll(tracks(3, 60));
        assertTrue(queue.sources.contains(queue.nextItem(false)));
        assertEquals(2, queue.remaining.size());
    }

    @Test
    public void aSongTappedInTheLibraryJoinsTheQueue() throws Exception {
        // These songs come from TestMediaStore and are registered with ShadowMediaPlayer as 60 s
        // long, so the tap goes through the real picker and its own result.
        TestMediaStore store = TestMediaStore.install();
        for (String title : Arrays.asList("Alpha", "Beta", "Gamma")) {
            File song = store.addSong(title, "Ann", "First", 60);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        MusicLibrary.getInstance().refresh();
        TestMediaStore.idleUntil(TestMediaStore::libraryHoldsTheSongs);
        List<AudioItem> songs = new ArrayList<>(MusicLibrary.getInstance().getAudioItems(AppUtils.createTracksSet()));
        ActivityAutoMixer activity = open(songs, songs.subList(0, 2));
        activity.addAudioView.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Stored in ActivityAudioLibraryTest.controller so that close in tearDown destroys this
        // picker too.
        ActivityAudioLibraryTest.controller = Robolectric.buildActivity(ActivityAudioLibrary.class, pick.intent).setup();
        ActivityAudioLibrary library = ActivityAudioLibraryTest.controller.get();
        TestMediaStore.row(ActivityAudioLibraryTest.page(library, 1), "Gamma").performClick();
        shadowOf(activity).receiveResult(pick.intent, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());
        assertEquals(activity.getString(R.string.succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.mixer.queue.upcoming.contains(songs.get(2)));
    }

    @Test
    public void settingsChangeWhenAndHowLongTheCrossfadeRuns() throws Exception {
        ActivityAutoMixer mixerScreen = open(tracks(2, 60));
        Toolbar toolbar = mixerScreen.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_setting, 0);
        Intent started = shadowOf(mixerScreen).getNextStartedActivity();
        assertEquals(ActivityAutoMixerSetting.class.getName(), started.getComponent().getClassName());
        ActivityAutoMixerSetting settings = Robolectric.buildActivity(ActivityAutoMixerSetting.class, started).setup().get();
        // The summary starts from the 10 s default that tearDown restores.
        assertEquals(ActivityAutoMixerSetting.formatDuration(settings, 10000), settings.transferDurationItem.summaryView.getText().toString());
        idle(700);
        settings.transferDurationItem.performClick();
        idle(300);
        AutoMixTimeDialog dialog = (AutoMixTimeDialog) settings.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AutoMixTimeDialog).findFirst().get();
        // The asserted values fit ms = progress × 100 + 1000: 90 gives 10 000, 40 gives 5 000 and,
        // further on, 390 gives 40 000.
        assertEquals(90, dialog.durationSeekBar.getProgress());
        dialog.durationSeekBar.setProgress(40);
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        idle(300);
        assertEquals(5000, mixerScreen.mixer.transferDuration);
        assertEquals(5000, RecordPreferences.getInstance().getInt("auto_mix_transfer_duration", 0));
        assertEquals(ActivityAutoMixerSetting.formatDuration(settings, 5000), settings.transferDurationItem.summaryView.getText().toString());

        idle(700);
        settings.endTimeItem.performClick();
        idle(300);
        // The filter also requires the dialog to be added and keyed to auto_mix_end_time, since
        // the transfer-duration dialog from the first click can still be among the fragments.
        dialog = (AutoMixTimeDialog) settings.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AutoMixTimeDialog && f.isAdded() && "auto_mix_end_time".equals(((AutoMixTimeDialog) f).preferenceKey)).findFirst().get();
        dialog.durationSeekBar.setProgress(390);
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        idle(300);
        AutoMixer mixer = mixerScreen.mixer;
        assertEquals(40000, mixer.endTime);
        // With a 40 s end time on 60 s tracks, the crossfade should start near 60 000 − 40 000 =
        // 20 000 ms on deck A. With the new 5 s transfer, it should end 4.9 to 6.5 s after the
        // timer's start.
        for (int i = 0; i < 300 && !mixer.transitioning; i++) idle(100);
        assertTrue(mixer.transitioning);
        assertNotNull(mixer.nextDeck.audioItem);
        assertTrue(Math.abs(mixer.deckA.getCurrentPosition() - 20000) < 1000);
        long start = mixer.timer.startTime;
        for (int i = 0; i < 100 && mixer.transitioning; i++) idle(100);
        long took = SystemClock.elapsedRealtime() - start;
        assertTrue(took >= 4900 && took < 6500);
    }
}
