/*
 * Exercises the beat pad screen through four paths. Twelve pads per page play their beats through
 * BASS, and a song picked in ActivityAudioLibrary plays and pauses as backing. Recording saves an
 * mp3 into the Beat folder, and a denied record permission leads to the app settings dialog. Each
 * test zeroes the click time, moves the system clock forward and turns RecordHost library idling
 * on, then off again afterwards. RecordHost's waitFor returns a boolean, so tests either assert on
 * it or use it only to wait.
 */
package com.prisario.mix.activity;

import static app.audio.mixer.stream.record.RecordHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.permission.AppSettingsDialogHolderActivity;
import com.prisario.mix.data.AudioItem;
import com.un4seen.bass.BASS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.record.RecordHost;
import app.core.mix.library.MusicLibrary;
import app.misc.RecordPreferences;
import app.privacy.AndroidUtils;
import app.util.AppUtils;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class BeatMusicActivityTest {
    @Before
    public void freshProcess() {
        AndroidUtils.lastClickTime = 0;
        // Together with the zeroed lastClickTime, the one-second advance puts the clock past the
        // last recorded click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        RecordHost.idleLibrary(true);
    }

    @After
    public void settle() {
        RecordHost.idleLibrary(false);
    }


    private static BeatMusicActivity open() {
        BeatMusicActivity activity = Robolectric.buildActivity(BeatMusicActivity.class).setup().get();
        // The screen counts as ready once the pad list has bound all 12 children of the first
        // page.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recyclerview)).getChildCount() == 12);
        return activity;
    }

    private static int playedHandle(BeatMusicActivity activity, String asset) {
        // handles maps each beat asset path to its BASS channel; a missing entry fails with the
        // asset name as the message.
        Integer handle = activity.clickHandler.handles.get(asset);
        assertNotNull(asset, handle);
        assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(handle));
        return handle;
    }

    @Test
    public void padsPlayTheirBeatsOnBothPages() {
        BeatMusicActivity activity = open();
        RecyclerView pads = activity.findViewById(R.id.recyclerview);
        pads.getChildAt(2).performClick();
        // Child 2 on page one plays beat_03, so beat numbers run one above the zero-based child
        // index.
        int handle = playedHandle(activity, "beat/beat_03.mp3");
        // The channel's length, converted from bytes to seconds, must exceed 0.1 s.
        assertTrue(BASS.BASS_ChannelBytes2Seconds(handle, BASS.BASS_ChannelGetLength(handle, BASS.BASS_POS_BYTE)) > 0.1);

        activity.nextPageButton.performClick();
        waitFor(() -> pads.getChildCount() == 12);
        // Page two continues after the first 12 beats: its child 0 plays beat_13, that is 12 + 0 +
        // 1.
        pads.getChildAt(0).performClick();
        playedHandle(activity, "beat/beat_13.mp3");
    }

    @Test
    public void backingSongFromTheLibraryPlaysAndPauses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File song = RecordHost.writeWav(new File(app.getExternalFilesDir(null), "backing.wav"), 1000);
        // Registers a 1000 ms duration for the written file so Robolectric's MediaPlayer can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        BeatMusicActivity activity = open();
        View playPause = activity.findViewById(R.id.btn_play_pause);
        // Play/pause stays disabled until a backing song has been chosen.
        assertFalse(playPause.isEnabled());

        activity.findViewById(R.id.btn_select_music).performClick();
        Intent library = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityAudioLibrary.class.getName(), library.getComponent().getClassName());
        // The library is started for result with request code 10003. The reply carries the chosen
        // AudioItem under KEY_AUDIO_ITEM and is delivered through receiveResult.
        assertEquals(10003, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        AudioItem item = new AudioItem();
        item.path = song.getPath();
        item.title = "backing";
        shadowOf(activity).receiveResult(library, Activity.RESULT_OK, new Intent().putExtra("KEY_AUDIO_ITEM", item));
        assertTrue(waitFor(playPause::isEnabled));
        assertEquals("backing", ((TextView) activity.findViewById(R.id.btn_select_music_title)).getText().toString());

        // Each click flips both the presenter's playing state and the button's selected state.
        playPause.performClick();
        assertTrue(waitFor(() -> activity.presenter.isPlaying() && playPause.isSelected()));
        playPause.performClick();
        assertTrue(waitFor(() -> !activity.presenter.isPlaying() && !playPause.isSelected()));
    }

    @Test
    public void recordThenStopLeavesAFileInTheBeatFolder() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions("android.permission.RECORD_AUDIO");
        // Record format 1, a tone fed through RecordHost and shared storage set up the recording.
        // Under these settings the saved file is expected to end in .mp3.
        RecordPreferences.getInstance().putInt("key_record_format", 1);
        RecordHost.feedTone(1500);
        RecordHost.sharedStorage();
        BeatMusicActivity activity = open();
        View record = activity.findViewById(R.id.btn_record);
        record.performClick();
        // Waits until RecordHost reports the tone done. The engine must still be recording, with
        // the timer visible, when the second click stops it.
        assertTrue(waitFor(RecordHost::toneDone));
        assertTrue(AudioEngine.getInstance().getEngine().isRecording());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_record_time).getVisibility());
        record.performClick();

        File beat = new File(AppUtils.getDjMusicPath("Beat"));
        // After stopping, MusicLibrary must list an item in the Beat folder. The folder must hold
        // exactly one .mp3 larger than 1000 bytes, and the button must be deselected.
        assertTrue(waitFor(() -> MusicLibrary.getInstance().audioItems.stream().anyMatch(i -> beat.getPath().equals(i.folder))));
        assertEquals(1, beat.list().length);
        assertFalse(record.isSelected());
        assertTrue(beat.listFiles()[0].getName().endsWith(".mp3"));
        assertTrue(beat.listFiles()[0].length() > 1000);
    }

    @Test
    public void deniedRecordPermissionShowsTheAppSettingsDialog() {
        // RECORD_AUDIO is not granted here, so clicking record requests it with code 12306.
        BeatMusicActivity activity = open();
        activity.findViewById(R.id.btn_record).performClick();
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertEquals(12306, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Feeds a denial to onRequestPermissionsResult. The screen must then start
        // AppSettingsDialogHolderActivity for result with the same code; once created, it shows a
        // dialog, and no recording starts.
        activity.onRequestPermissionsResult(12306, new String[]{"android.permission.RECORD_AUDIO"},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(12306, settings.requestCode);
        AppSettingsDialogHolderActivity holder = Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, settings.intent).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AudioEngine.getInstance().getEngine().isRecording());
    }
}
