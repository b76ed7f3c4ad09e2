/*
 * Drives the creations screen in Robolectric and checks where each of its three entries leads. Two
 * entries open the recordings list with a folderName extra of "Output" or "Beat", and the third
 * opens the ringtone output screen. The beat intent is then used to build a real recordings
 * activity, which checks the title of the set it builds.
 */
package com.prisario.mix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prisario.ringtone.activity.AudioOutputActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.audio.mixer.stream.record.RecordHost;
import app.privacy.AndroidUtils;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {

    /**
     * Turned on before each test and off again in settle, so the flag never outlives this class's
     * tests.
     */
    @Before
    public void idleLibrary() {
        RecordHost.idleLibrary(true);
    }

    @After
    public void settle() {
        RecordHost.idleLibrary(false);
    }


    /**
     * Reads the activity's started-intent queue first and falls back to the application's queue,
     * since an entry may launch through either context; it returns null only when both queues are
     * empty.
     */
    private static Intent next(MyCreationActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void entriesOpenMixerRecordingsBeatRecordingsAndRingtones() {
        // Resetting lastClickTime and advancing the clock a second before every click keeps each
        // click later than the one before it.
        AndroidUtils.lastClickTime = 0;
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.item_dj_mixer).performClick();
        Intent mixer = next(activity);
        assertEquals(ActivityMyRecording.class.getName(), mixer.getComponent().getClassName());
        assertEquals("Output", mixer.getStringExtra("folderName"));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.item_beat_music).performClick();
        Intent beat = next(activity);
        assertEquals("Beat", beat.getStringExtra("folderName"));
        ActivityMyRecording recordings = Robolectric.buildActivity(ActivityMyRecording.class, beat).setup().get();
        assertEquals(activity.getString(R.string.my_recordings), recordings.audioSet.name);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.item_ringtone).performClick();
        assertEquals(AudioOutputActivity.class.getName(), next(activity).getComponent().getClassName());
    }
}
