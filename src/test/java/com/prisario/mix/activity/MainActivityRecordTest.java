/*
 * End-to-end test of recording the mix. A song is loaded on the first deck, the record button
 * starts recording a fed tone and stops it, and the result must appear as a single WAV in the
 * Output folder and in the recordings screen. RecordHost supplies the harness: library idle mode
 * around the test, the tone source, shared storage, WAV writing and waitFor polling. The steps
 * must run in order, since recording is refused until a deck holds a track.
 */
package com.prisario.mix.activity;

import static app.audio.mixer.stream.record.RecordHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.prisario.mix.data.AudioItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.record.RecordHost;
import app.core.mix.library.MusicLibrary;
import app.misc.RecordPreferences;
import app.util.AppUtils;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityRecordTest {

    /**
     * Idle library mode is switched on before the test and off again in settle(), so it never
     * stays on for other test classes.
     */
    @Before
    public void idleLibrary() {
        RecordHost.idleLibrary(true);
    }

    @After
    public void settle() {
        RecordHost.idleLibrary(false);
    }


    @Test
    public void recordButtonRecordsTheMixAsWavIntoOutput() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.READ_MEDIA_AUDIO");
        // Format 0 is the preference under which the output is expected to be a .wav, as asserted
        // below.
        RecordPreferences.getInstance().putInt("key_record_format", 0);
        RecordHost.feedTone(2000);
        RecordHost.sharedStorage();
        // The song is registered with ShadowMediaPlayer at 1000 ms so the player shadow can
        // prepare it.
        File song = RecordHost.writeWav(new File(app.getExternalFilesDir(null), "song.wav"), 1000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A tap with both decks empty only shows the prepare tip and does not record.
        activity.findViewById(R.id.record_layout).performClick();
        assertEquals(app.getString(R.string.record_prepare_tips), ShadowToast.getTextOfLatestToast());

        // Starts the library for request 10001. The started intent is then answered with the
        // picked song, as the library screen does.
        ActivityAudioLibrary.startForOutput(activity, 10001);
        AudioItem item = new AudioItem();
        item.path = song.getPath();
        item.title = "song";
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("KEY_AUDIO_ITEM", item));
        // Channel 0 is the deck that request 10001 loads.
        assertTrue(waitFor(() -> AudioEngine.getInstance().getChannel(0).isActive()));

        // The second tap starts recording now that a deck is loaded; the third tap below stops it.
        activity.findViewById(R.id.record_layout).performClick();
        assertTrue(waitFor(RecordHost::toneDone));
        assertTrue(AudioEngine.getInstance().getEngine().isRecording());
        // The worker posts the time after its last read of the tone, so the label is waited for.
        TextView recordTime = activity.findViewById(R.id.record_time);
        assertTrue(waitFor(() -> "00:01".equals(recordTime.getText().toString())));
        activity.findViewById(R.id.record_layout).performClick();

        File output = new File(AppUtils.getDjMusicPath("Output"));
        // An item in the Output folder shows the file was written and indexed, so the folder is
        // checked only after this.
        assertTrue(waitFor(() -> MusicLibrary.getInstance().audioItems.stream().anyMatch(i -> output.getPath().equals(i.folder))));
        assertEquals(1, output.list().length);
        File wav = output.listFiles()[0];
        assertTrue(wav.getName().endsWith(".wav"));
        // The expected size is a 44-byte WAV header plus 2 × 44100 × 4 = 352,800 data bytes,
        // 352,844 in total.
        assertEquals(44 + 2 * 44100 * 4, wav.length());
        // After stopping, the label goes back to the record text.
        assertEquals(app.getString(R.string.rec), ((TextView) activity.findViewById(R.id.record_time)).getText().toString());

        ActivityMyRecording recordings = Robolectric.buildActivity(ActivityMyRecording.class,
                new Intent(app, ActivityMyRecording.class).putExtra("folderName", "Output")).setup().get();
        // The recordings screen for the Output folder lists exactly the one new file.
        assertEquals(1, recordings.adapter.getItemCount());
        assertEquals(1981, recordings.adapter.items.get(0).length);
    }
}
