/*
 * Robolectric tests that drive ActivityAudioLibrary through its pages and menus, using
 * TestMediaStore to find rows, run the looper and pick popup items. The first test goes from the
 * albums page into one album's song list and checks that tapping a song finishes the activity with
 * RESULT_OK and that song as the result. The second test covers the sort popup, the menu of a new
 * empty playlist, and the add-to-list action on the queue screen. tearDown closes the activity
 * after every test.
 */
package app.audio.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.ActivityAudioItemSelect;
import com.prisario.mix.activity.ActivityAudioItemSelectTest;
import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.activity.ActivityAudioLibraryTest;
import com.prisario.mix.activity.ActivityAudioSetSelect;
import com.prisario.mix.data.AudioItemSet;
import com.prisario.mix.data.AudioItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.popup.BasePopup;
import ui.popup.rotate.SortPopupMenu;

import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class AudioSetFragmentTest {

    @After
    public void tearDown() {
        ActivityAudioLibraryTest.close();
    }

    @Test
    public void tappedAlbumOpensItsSongsAndTheTappedSongGoesToTheDeck() throws Exception {
        TestMediaStore.freshProcess();
        ActivityAudioLibrary activity = ActivityAudioLibraryTest.open(10001);
        RecyclerView albums = ActivityAudioLibraryTest.page(activity, 3);
        // The assertions assume two albums, one of them titled Second, whose only song is Beta.
        assertEquals(2, albums.getAdapter().getItemCount());
        TestMediaStore.row(albums, "Second").performClick();
        // Opening an album is asynchronous, so the test waits until the song list fragment is
        // attached under its class name as tag.
        TestMediaStore.idleUntil(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(AudioListFragment.class.getName()) != null);

        AudioListFragment songs = (AudioListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AudioListFragment.class.getName());
        assertEquals(1, songs.adapter.getItemCount());
        TestMediaStore.row(songs.getView().findViewById(R.id.recyclerview), "Beta").performClick();

        // Picking a song ends the activity with a result instead of starting another screen; the
        // song is carried as a Parcelable under KEY_AUDIO_ITEM.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        AudioItem item = shadowOf(activity).getResultIntent().getParcelableExtra("KEY_AUDIO_ITEM");
        assertEquals("Beta", item.title);
    }

    @Test
    public void libraryMenusOpenTheSortPopupAndTheListScreens() throws Exception {
        TestMediaStore.freshProcess();
        ActivityAudioLibrary activity = ActivityAudioLibraryTest.open(10001);
        AudioLibraryFragment library = (AudioLibraryFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AudioLibraryFragment.class.getName());
        ActivityAudioLibraryTest.page(activity, 1);
        library.toolbar.getMenu().performIdentifierAction(R.id.menu_sort, 0);
        // The newest entry in BasePopup.instances is the popup just opened; the test checks its
        // type, its owning activity and that its window is showing, then dismisses it.
        BasePopup sort = BasePopup.instances.get(BasePopup.instances.size() - 1);
        assertTrue(sort instanceof SortPopupMenu && sort.activity == activity && sort.window.isShowing());
        sort.window.dismiss();

        // nanoTime makes the playlist name unique, so rows from other playlists cannot match it.
        String name = "Empty " + System.nanoTime();
        ActivityAudioItemSelectTest.createPlaylist(activity, name);
        TestMediaStore.row(ActivityAudioLibraryTest.page(activity, 5), name).performClick();
        TestMediaStore.idleUntil(() -> current(activity) instanceof AudioListFragment);
        AudioListFragment playlist = (AudioListFragment) current(activity);
        // Fixed idle periods, here and below, let the fragment settle before its toolbar menu is
        // used.
        TestMediaStore.idle(700);
        playlist.toolbar.getMenu().performIdentifierAction(R.id.menu_more, 0);
        TestMediaStore.pick(R.string.add_songs);
        // getNextStartedActivity removes the recorded start, so the later assertNull only sees
        // starts made after this point.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityAudioItemSelect.class.getName(), next.getComponent().getClassName());
        assertEquals(name, next.<AudioItemSet>getParcelableExtra("KEY_AUDIO_SET").name);
        playlist.toolbar.getMenu().performIdentifierAction(R.id.menu_more, 0);
        TestMediaStore.pick(R.string.add_to_list);
        // On an empty playlist, add_to_list only shows a toast and starts no activity.
        assertEquals(activity.getString(R.string.list_is_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Going back leaves the playlist screen, so the tracks page can be used again.
        activity.onBackPressed();
        RecyclerView tracks = ActivityAudioLibraryTest.page(activity, 1);
        // A long click starts selection mode with Alpha selected, and the selection toolbar then
        // adds it to the queue.
        TestMediaStore.row(tracks, "Alpha").performLongClick();
        activity.controller.selectionView.toolbar.getMenu().performIdentifierAction(R.id.menu_add_to_queue, 0);
        TestMediaStore.idle(1000);
        activity.controller.floatButton.performClick();
        // The float button opens the queue screen as the current fragment in the container.
        TestMediaStore.idleUntil(() -> current(activity) instanceof QueueTouchController);
        QueueTouchController queue = (QueueTouchController) current(activity);
        TestMediaStore.idle(700);
        queue.toolbar.getMenu().performIdentifierAction(R.id.menu_more, 0);
        TestMediaStore.pick(R.string.add_to_list);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityAudioSetSelect.class.getName(), next.getComponent().getClassName());
        // For a non-empty queue, add_to_list opens the set picker with the queue's own set,
        // matched by id.
        assertEquals(queue.audioSet.id, next.<AudioItemSet>getParcelableExtra("KEY_AUDIO_SET").id);
    }

    /**
     * Returns the fragment currently in the library's container, or null if there is none.
     */
    static androidx.fragment.app.Fragment current(ActivityAudioLibrary activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.audio_fragment_container);
    }
}
