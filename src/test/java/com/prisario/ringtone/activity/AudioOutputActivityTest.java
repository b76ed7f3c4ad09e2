/*
 * Tests for the outputs list. setUp writes a 2000 ms clip into the Cut folder and a 3000 ms file
 * into the Merge folder, publishes both to the media store, and runs the app's scan, so the list
 * opens with exactly two rows. The static helpers read and write the viewed flag in the audiotbl
 * table directly, and other tests in the package can call them. The tests cover select-all with
 * share and delete, and two back presses: the first leaves select mode and the second finishes and
 * marks the outputs viewed.
 */
package com.prisario.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import app.audio.dao.AudioQueryDao;
import app.folder.ui.AudioOutputFragment;
import app.privacy.AndroidUtils;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class AudioOutputActivityTest {

    File clip, merged;

    @Before
    public void setUp() throws Exception {
        RingtoneTestFiles.setUp();
        clip = RingtoneTestFiles.wav(new File(AndroidUtils.getCutDirectory(), "Clip.wav"), 8000, 1, 2000);
        merged = RingtoneTestFiles.wav(new File(AndroidUtils.getMergeDirectory(), "Merged.wav"), 8000, 1, 3000);
        RingtoneTestFiles.publish(clip, "Clip", 2000);
        RingtoneTestFiles.publish(merged, "Merged", 3000);
        RingtoneTestFiles.scan();
    }

    /**
     * Sets viewed to 0 on every row. The finally block releases the DAO even if the SQL throws, so
     * the database is never left held.
     */
    static void markRendered() {
        try {
            AudioQueryDao.getInstance().openDatabase().execSQL("update audiotbl set viewed = 0");
        } finally {
            AudioQueryDao.getInstance().release();
        }
    }

    /**
     * The cast assumes the current fragment is the output fragment; any other fragment throws
     * ClassCastException.
     */
    static AudioOutputFragment fragment(AudioOutputActivity activity) {
        return (AudioOutputFragment) activity.getCurrentFragment();
    }

    static ActivityController<AudioOutputActivity> open() {
        ActivityController<AudioOutputActivity> controller = Robolectric.buildActivity(AudioOutputActivity.class).setup();
        // Waits for exactly two rows, the two files set up before each test.
        WavFixture.waitFor(() -> fragment(controller.get()).adapter.getItemCount() == 2);
        return controller;
    }

    static int viewedCount() {
        // try-with-resources closes the cursor before the finally block releases the database.
        // count(*) always returns one row, so moveToFirst always succeeds.
        try (Cursor c = AudioQueryDao.getInstance().openDatabase()
                .rawQuery("select count(*) from audiotbl where viewed = 1", null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            AudioQueryDao.getInstance().release();
        }
    }

    @Test
    public void selectAllSharesThenDeletesTheOutputs() {
        AudioOutputActivity activity = open().get();
        AudioOutputFragment fragment = fragment(activity);
        assertEquals(2, fragment.adapter.getItemCount());

        activity.toolbar.getMenu().performIdentifierAction(R.id.menu_select, 0);
        assertTrue(activity.selectMode);
        assertEquals(View.VISIBLE, fragment.selectLayout.getVisibility());
        fragment.selectCheckbox.performClick();
        assertEquals(2, fragment.selectedAudios.size());
        // The toolbar title starts with the number of selected items.
        assertTrue(activity.toolbar.getTitle().toString().startsWith("2 "));

        activity.toolbar.getMenu().performIdentifierAction(R.id.menu_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps an ACTION_SEND_MULTIPLE intent with one stream URI per selected file.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());

        // One second of main-looper time runs any tasks the share step posted before delete is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = null;
        // The last DialogFragment found is taken to be the delete confirmation.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) dialog = (DialogFragment) f;
        }
        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        WavFixture.waitFor(() -> !clip.exists() && !merged.exists() && fragment.adapter.getItemCount() == 0);
        assertFalse(clip.exists());
        assertFalse(merged.exists());
        assertEquals(0, fragment.adapter.getItemCount());
        // Deleting removes the files, the adapter rows and the database record.
        assertEquals(null, AudioQueryDao.getInstance().findByPath(clip.getPath()));
    }

    @Test
    public void backLeavesSelectModeThenMarksTheOutputsViewed() {
        markRendered();
        ActivityController<AudioOutputActivity> controller = open();
        AudioOutputActivity activity = controller.get();
        // markRendered has just set every row to 0, so the count starts from zero.
        assertEquals(0, viewedCount());
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu_select, 0);
        activity.onBackPressed();
        assertFalse(activity.selectMode);
        // The first back press only leaves select mode and does not close the screen.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The second back press marks both outputs viewed, moving the count from 0 to 2, and
        // finishes the activity.
        WavFixture.waitFor(() -> viewedCount() == 2);
        assertEquals(2, viewedCount());
        assertTrue(activity.isFinishing());
    }
}
