/*
 * Tests the song picker screen and holds the helpers the other activity tests share: open fills a
 * TestMediaStore with two songs and launches the picker with a request code, page switches its
 * pager and returns the visible list, and close tears everything down. The static controller is
 * the single place the open picker is kept, so other tests can destroy or replace it and close can
 * always find it. The tests check what a tap hands back: requests 10001 and 10002 put one
 * AudioItem in the result Intent, while 10004 leaves that extra out and caches a list in
 * PendingFlags.
 */
package com.prisario.mix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.data.AudioItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import app.audio.library.AudioLibraryFragment;
import app.audio.library.AudioListFragment;
import app.audio.library.SearchFragment;
import app.audio.library.TestMediaStore;
import app.base.PendingFlags;
import app.core.mix.library.MusicLibrary;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityAudioLibraryTest {

    /**
     * Set by open and cleared by close; ActivityAutoMixerTest also assigns it so that close
     * destroys a picker it built itself.
     */
    public static ActivityController<ActivityAudioLibrary> controller;

    /** Opens the picker the way AudioLibraryLauncher does, with two songs in MediaStore. */
    public static ActivityAudioLibrary open(int requestCode) throws Exception {
        TestMediaStore store = TestMediaStore.install();
        // Alpha lasts 6 s and Beta 7 s; the duration sort and the 7000 ms length check depend on
        // these values.
        store.addSong("Alpha", "Ann", "First", 6);
        store.addSong("Beta", "Bob", "Second", 7);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAudioLibrary.class);
        intent.putExtra("REQUEST_CODE", requestCode);
        intent.putExtra("RECORD_FOLDER", "Output");
        intent.putExtra("requestLandscape", true);
        controller = Robolectric.buildActivity(ActivityAudioLibrary.class, intent).setup();
        TestMediaStore.idleUntil(TestMediaStore::libraryHoldsTheSongs);
        return controller.get();
    }

    /**
     * Same as the three-argument form, but it waits until the tab has rows.
     */
    public static RecyclerView page(ActivityAudioLibrary activity, int index) {
        return page(activity, index, true);
    }

    /**
     * The pager creates tab fragments on its own schedule, so this idles until the current one
     * exists and then, when filled is true, until its adapter holds rows. The final layout pass
     * attaches row views, which callers read with getChildAt.
     */
    public static RecyclerView page(ActivityAudioLibrary activity, int index, boolean filled) {
        AudioLibraryFragment library = (AudioLibraryFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AudioLibraryFragment.class.getName());
        library.viewPager.setCurrentItem(index);
        TestMediaStore.idleUntil(() -> library.getCurrentFragment() != null);
        RecyclerView list = library.getCurrentFragment().getView().findViewById(R.id.recyclerview);
        TestMediaStore.idleUntil(() -> !filled || list.getAdapter().getItemCount() > 0);
        TestMediaStore.layout(list);
        return list;
    }

    @After
    public void tearDown() {
        close();
    }

    /** Leaves the screen and removes the songs from the device. */
    public static void close() {
        // The check covers tests that never opened the picker and calls made after the controller
        // was already cleared.
        if (controller != null) {
            controller.destroy();
            controller = null;
        }
        TestMediaStore.deleteSongs();
        // the library notices the removal here, so the next test starts from an empty, idle library
        MusicLibrary.getInstance().refresh();
        TestMediaStore.idleUntil(TestMediaStore::libraryHoldsTheSongs);
        // its scanner is idle again once the rescan check, 6 s after the scan, has run
        TestMediaStore.idleUntil(() -> MusicLibrary.getInstance().scanner.scanState.get() == 0);
    }

    @Test
    public void tappedSongIsReturnedToTheDeck() throws Exception {
        ActivityAudioLibrary activity = open(10001);
        // Page 1 lists both songs, Alpha first, and a tap there returns the song at once.
        RecyclerView list = page(activity, 1);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Alpha", ((TextView) list.getChildAt(0).findViewById(R.id.music_item_title)).getText().toString());
        TestMediaStore.row(list, "Beta").performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        AudioItem item = shadowOf(activity).getResultIntent().getParcelableExtra("KEY_AUDIO_ITEM");
        assertEquals("Beta", item.title);
        assertEquals("Bob", item.artist);
        // addSong takes seconds, so Beta's 7 comes back as a length of 7000 ms.
        assertEquals(7000, item.length);
        assertEquals(new File(item.path).getName(), "Beta.wav");
    }

    @Test
    public void autoMixerRequestGetsTheSongAsAList() throws Exception {
        ActivityAudioLibrary activity = open(10004);
        TestMediaStore.row(page(activity, 1), "Alpha").performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // With request 10004 the result Intent carries no single item; the pick is read from the
        // PendingFlags cache instead, as a list of one.
        assertNull(shadowOf(activity).getResultIntent().getParcelableExtra("KEY_AUDIO_ITEM"));
        List<AudioItem> items = (List<AudioItem>) PendingFlags.takeCached("KEY_AUDIO_ITEMS", true);
        assertEquals(1, items.size());
        assertEquals("Alpha", items.get(0).title);
    }

    @Test
    public void searchFiltersTracksByTitleOrArtist() throws Exception {
        ActivityAudioLibrary activity = open(10002);
        AudioLibraryFragment library = (AudioLibraryFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AudioLibraryFragment.class.getName());
        library.toolbar.getMenu().performIdentifierAction(R.id.menu_search, 0);
        TestMediaStore.idleUntil(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(SearchFragment.class.getName()) != null);
        SearchFragment search = (SearchFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SearchFragment.class.getName());
        TestMediaStore.idleUntil(() -> search.searchView != null);
        assertEquals(2, search.adapter.getItemCount());

        // Each setText refilters at once, since the counts are asserted right after. Matching
        // ignores case and also checks the artist: BO matches only Bob's Beta, zzz matches
        // nothing, and alp matches Alpha by its title.
        search.searchView.getEditText().setText("BO");
        assertEquals(1, search.adapter.getItemCount());
        search.searchView.getEditText().setText("zzz");
        assertEquals(0, search.adapter.getItemCount());
        search.searchView.getEditText().setText("alp");
        TestMediaStore.row(search.recyclerView, "Alpha").performClick();
        AudioItem item = shadowOf(activity).getResultIntent().getParcelableExtra("KEY_AUDIO_ITEM");
        assertEquals("Alpha", item.title);
    }

    @Test
    public void sortByTitleTwiceReversesTheTracks() throws Exception {
        ActivityAudioLibrary activity = open(10001);
        RecyclerView list = page(activity, 1);
        AudioListFragment tracks = (AudioListFragment) ((AudioLibraryFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AudioLibraryFragment.class.getName())).getCurrentFragment();
        assertEquals("Alpha", tracks.adapter.items.get(0).title);
        // Each call shows a sort popup anchored on the list, and pick chooses an entry by its
        // string. The first title sort puts Beta first. Duration then puts Alpha (6 s) ahead of
        // Beta (7 s). The last title sort leaves Alpha first.
        new ui.popup.rotate.SortPopupMenu(activity).show(list);
        TestMediaStore.pick(R.string.sort_title);
        assertEquals("Beta", tracks.adapter.items.get(0).title);
        new ui.popup.rotate.SortPopupMenu(activity).show(list);
        TestMediaStore.pick(R.string.sort_duration);
        assertEquals("Alpha", tracks.adapter.items.get(0).title);
        new ui.popup.rotate.SortPopupMenu(activity).show(list);
        TestMediaStore.pick(R.string.sort_title);
        assertEquals("Alpha", tracks.adapter.items.get(0).title);
    }
}
