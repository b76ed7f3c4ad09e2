/*
 * Builds a fake media store with two songs in one folder, plus an empty sibling folder and a
 * hidden one. It then opens the scan-folder picker with one path already selected, walks from the
 * storage row down to the songs folder, ticks it and checks the returned path list. The row
 * helpers search only the recycler's laid-out children, so they see only rows that are currently
 * attached.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import com.prisario.mix.activity.ActivityAudioLibraryTest;

import app.audio.library.TestMediaStore;
import app.core.mix.library.MusicLibrary;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class ScanSettingActivityTest {

    /**
     * Kept as a field so tearDown can destroy the activity after each test.
     */
    ActivityController<ScanSettingActivity> controller;

    @After
    public void tearDown() {
        controller.destroy();
        ActivityAudioLibraryTest.close();
    }

    /**
     * Forces a layout first so newly bound rows are attached; returns null when no attached row
     * has that title.
     */
    static View row(ScanSettingActivity activity, String name) {
        TestMediaStore.layout(activity.recyclerView);
        for (int i = 0; i < activity.recyclerView.getChildCount(); i++) {
            View child = activity.recyclerView.getChildAt(i);
            if (name.contentEquals(((TextView) child.findViewById(R.id.scan_setting_item_title)).getText())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Reads the row's extra text, which holds the song count; it throws if the row is absent.
     */
    static String count(ScanSettingActivity activity, String name) {
        return ((TextView) row(activity, name).findViewById(R.id.scan_setting_item_extra)).getText().toString();
    }

    static void open(ScanSettingActivity activity, String name) {
        // Waits for the row to appear before clicking, since a folder's rows may arrive after the
        // click that opened it.
        TestMediaStore.idleUntil(() -> row(activity, name) != null);
        row(activity, name).performClick();
    }

    @Test
    public void countsSongsPerFolderAndReturnsTheTickedFolders() throws Exception {
        TestMediaStore store = TestMediaStore.install();
        File songs = store.addSong("Delta", "Dee", "Fourth", 6).getParentFile();
        store.addSong("Echo", "Eve", "Fifth", 6);
        new File(songs.getParentFile(), "empty").mkdirs();
        new File(songs.getParentFile(), ".hidden").mkdirs();
        MusicLibrary.getInstance().refresh();
        TestMediaStore.idleUntil(TestMediaStore::libraryHoldsTheSongs);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanSettingActivity.class);
        // The preselected "/kept" is expected to come back ahead of the newly ticked folder.
        intent.putStringArrayListExtra("selectPaths", new ArrayList<>(Arrays.asList("/kept")));
        controller = Robolectric.buildActivity(ScanSettingActivity.class, intent).setup();
        ScanSettingActivity activity = controller.get();
        TestMediaStore.idleUntil(() -> activity.adapter.getItemCount() > 0 && !activity.audioSets.isEmpty());
        String storage = activity.getString(R.string.storage_tip);
        assertEquals("2 " + activity.getResources().getQuantityString(R.plurals.plurals_song, 2), count(activity, storage));

        // The loop strips root and its separator from the songs folder's parent and opens each
        // remaining name in turn. For a root R and a parent R/a/b, it opens a, then b.
        String root = activity.presenter.root.children.get(0).path;
        open(activity, storage);
        for (String name : songs.getParent().substring(root.length() + 1).split("/")) {
            open(activity, name);
        }
        TestMediaStore.idleUntil(() -> row(activity, "songs") != null);
        assertEquals(songs.getParent(), activity.toolbar.getSubtitle().toString());
        assertEquals("0 " + activity.getResources().getQuantityString(R.plurals.plurals_song, 0), count(activity, "empty"));
        // Two rows, songs and empty, show that .hidden is left out of the listing.
        assertEquals(2, activity.adapter.getItemCount());
        row(activity, "songs").findViewById(R.id.scan_setting_item_checkbox).performClick();
        // Going back from a subfolder leaves the activity open rather than finishing it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.scan_setting_path_start).performClick();
        // Tapping start returns RESULT_OK with the earlier selection followed by the ticked
        // folder's absolute path.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("/kept", songs.getAbsolutePath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("selectPaths"));
    }
}
