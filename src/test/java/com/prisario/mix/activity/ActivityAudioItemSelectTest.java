/*
 * Drives the playlist screens end to end under Robolectric. createPlaylist works the library's
 * playlists tab and its new-playlist dialog, then hands back the Intent that the OK button starts,
 * and the test launches that Intent as the song picker. The test ticks two songs and saves,
 * rebuilds the library screen to show the playlist was stored, then opens the playlist and removes
 * one song. ActivityAudioLibraryTest supplies the songs, the shared library controller and the
 * cleanup that tearDown calls.
 */
package com.prisario.mix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.data.AudioItemSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.audio.library.AudioListFragment;
import app.audio.library.TestMediaStore;
import app.mix.dialog.DialogNewPlaylist;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityAudioItemSelectTest {

    /** Creates the playlist from the playlists tab's button; returns the screen it opens. */
    public static Intent createPlaylist(ActivityAudioLibrary activity, String name) {
        // Page 5 is opened without waiting for rows, so a playlists tab with no entries yet does
        // not block; the fixed idle then lets it finish loading.
        ActivityAudioLibraryTest.page(activity, 5, false);
        TestMediaStore.idle(1000);
        activity.controller.floatButton.performClick();
        // The dialog is fetched again only after the wait, because dialog returns it only once its
        // view exists.
        TestMediaStore.idleUntil(() -> dialog(activity) != null);
        DialogNewPlaylist dialog = dialog(activity);
        dialog.nameEdit.setText(name);
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda store the Intent it finds, since a lambda may only
        // capture effectively final locals; idling stops at the first activity start the shadow
        // records.
        TestMediaStore.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Returns the first new-playlist dialog whose view has been created, or null when none is
     * showing, so callers never touch nameEdit or its buttons before the view is built.
     */
    static DialogNewPlaylist dialog(ActivityAudioLibrary activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogNewPlaylist && f.getView() != null) {
                return (DialogNewPlaylist) f;
            }
        }
        return null;
    }

    @After
    public void tearDown() {
        ActivityAudioLibraryTest.close();
    }

    @Test
    public void newPlaylistTakesTheTickedSongsAndSurvivesARestart() throws Exception {
        // The nanoTime suffix keeps this name distinct from any other playlist row, so the lookup
        // after the restart finds only this one.
        String name = "Party " + System.nanoTime();
        ActivityAudioLibrary library = ActivityAudioLibraryTest.open(10001);
        Intent select = createPlaylist(library, name);
        assertEquals(ActivityAudioItemSelect.class.getName(), select.getComponent().getClassName());
        AudioItemSet set = select.getParcelableExtra("KEY_AUDIO_SET");
        assertEquals(name, set.name);
        assertEquals(-6, set.id);

        ActivityController<ActivityAudioItemSelect> picker = Robolectric.buildActivity(ActivityAudioItemSelect.class, select).setup();
        ActivityAudioItemSelect activity = picker.get();
        TestMediaStore.idleUntil(() -> activity.adapter.getItemCount() == 2);
        TestMediaStore.row(activity.recyclerView, "Alpha").performClick();
        TestMediaStore.row(activity.recyclerView, "Beta").performClick();
        // Two ticked rows should make the toolbar read the items_selected string formatted with 2.
        assertEquals(activity.getString(R.string.items_selected, 2), activity.toolbar.getTitle().toString());
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu_save, 0);
        TestMediaStore.idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        picker.destroy();

        // Destroying the library screen and opening a new one shows that the playlist and its
        // count of two are read back, not kept by the old screen.
        ActivityAudioLibraryTest.controller.destroy();
        library = ActivityAudioLibraryTest.open(10001);
        RecyclerView lists = ActivityAudioLibraryTest.page(library, 5, true);
        android.view.View row = TestMediaStore.row(lists, name);
        assertNotNull(row);
        assertEquals("2 " + library.getString(R.string.tracks),
                ((TextView) row.findViewById(R.id.music_item_count)).getText().toString());

        row.performClick();
        // library is reassigned above, so it is not effectively final; this copy lets the lambda
        // use it.
        ActivityAudioLibrary screen = library;
        TestMediaStore.idleUntil(() -> screen.getSupportFragmentManager()
                .findFragmentById(R.id.audio_fragment_container) instanceof AudioListFragment);
        AudioListFragment detail = (AudioListFragment) library.getSupportFragmentManager()
                .findFragmentById(R.id.audio_fragment_container);
        TestMediaStore.idleUntil(() -> detail.adapter.getItemCount() == 2);
        // Opens Alpha's row menu inside the playlist and picks remove_from_list, after which only
        // Beta should remain.
        TestMediaStore.row(detail.recyclerView, "Alpha").findViewById(R.id.music_item_menu).performClick();
        TestMediaStore.pick(R.string.remove_from_list);
        TestMediaStore.idleUntil(() -> detail.adapter.getItemCount() == 1);
        assertEquals("Beta", detail.adapter.items.get(0).title);
    }
}
