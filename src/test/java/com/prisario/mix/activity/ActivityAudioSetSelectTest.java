/*
 * Checks the add-to-playlist picker. A playlist is made through
 * ActivityAudioItemSelectTest.createPlaylist, then the picker is launched twice with the same song
 * in KEY_AUDIO_ITEM, and the new playlist's row is tapped each time. The first tap should add the
 * song, and the second should only report that the list already holds it, so the stored playlist
 * ends with exactly one entry whose path matches and whose length is positive.
 */
package com.prisario.mix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.audio.library.AudioSetFragment;
import app.audio.library.TestMediaStore;
import app.core.mix.library.MusicLibrary;
import app.util.AppUtils;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityAudioSetSelectTest {

    @After
    public void tearDown() {
        ActivityAudioLibraryTest.close();
    }

    @Test
    public void tappedPlaylistTakesTheSongOnce() throws Exception {
        String name = "Road " + System.nanoTime();
        ActivityAudioLibrary library = ActivityAudioLibraryTest.open(10001);
        AudioItemSet playlist = ActivityAudioItemSelectTest.createPlaylist(library, name).getParcelableExtra("KEY_AUDIO_SET");
        // The song to add is the first entry the library returns for AppUtils.createTracksSet, so
        // it carries the path and length that the playlist should store.
        AudioItem alpha = MusicLibrary.getInstance().getAudioItems(AppUtils.createTracksSet()).get(0);

        for (int round = 0; round < 2; round++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAudioSetSelect.class);
            intent.putExtra("KEY_AUDIO_ITEM", alpha);
            ActivityController<ActivityAudioSetSelect> picker = Robolectric.buildActivity(ActivityAudioSetSelect.class, intent).setup();
            ActivityAudioSetSelect activity = picker.get();
            AudioSetFragment sets = (AudioSetFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(AudioSetFragment.class.getName());
            TestMediaStore.idleUntil(() -> TestMediaStore.row(sets.recyclerView, name) != null);
            TestMediaStore.row(sets.recyclerView, name).performClick();
            // Waits until the picker's loading flag drops; by then it should already be finishing
            // and have shown its toast.
            TestMediaStore.idleUntil(() -> !activity.loading);
            assertTrue(activity.isFinishing());
            // Round 0 expects the add_to_list_succeed toast, and round 1 expects
            // list_contains_music for the same song.
            assertEquals(activity.getString(round == 0 ? R.string.add_to_list_succeed : R.string.list_contains_music),
                    ShadowToast.getTextOfLatestToast());
            picker.destroy();
        }
        // The playlist is read back through the playlist manager, not from the screen, so a count
        // of one shows the second tap wrote nothing.
        List<AudioItem> items = MusicLibrary.getInstance().playlistManager.loadItems(playlist);
        assertEquals(1, items.size());
        assertEquals(alpha.path, items.get(0).path);
        assertTrue(items.get(0).length > 0);
    }
}
