/*
 * Tests renaming and deleting a playlist through the "more" menu in the playlist detail's toolbar.
 * The static dialog helper is also used by SongMenuPopupTest. It idles the media store, then
 * returns the first fragment of the asked type whose view exists, or fails. The test creates two
 * playlists and opens the first from the playlists page. It tries to rename it to the second one's
 * name, which is refused, then renames it to a free name and deletes it. It waits for the list to
 * reload.
 */
package ui.popup.rotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.ActivityAudioItemSelectTest;
import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.activity.ActivityAudioLibraryTest;
import com.prisario.ringtone.activity.WavFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.audio.library.AudioListFragment;
import app.audio.library.TestMediaStore;
import app.mix.dialog.PlaylistDeleteDialog;
import app.mix.dialog.PlaylistRenameDialog;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class AudioSetPopupMenuTest {

    @After
    public void tearDown() {
        // Closes the activity that ActivityAudioLibraryTest opened, so it does not carry over into
        // the next test.
        ActivityAudioLibraryTest.close();
    }

    static <T extends DialogFragment> T dialog(ActivityAudioLibrary activity, Class<T> type) {
        // The idle gives a dialog that was just requested time to create its view.
        TestMediaStore.idle(200);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A fragment without a view has not been created yet or has been dismissed, so it is
            // skipped.
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void playlistIsRenamedOnlyToAFreeNameAndDeleted() throws Exception {
        // nanoTime makes both names unique, so playlists left in the store by other tests cannot
        // clash.
        String first = "Old " + System.nanoTime();
        String second = "New " + System.nanoTime();
        ActivityAudioLibrary activity = ActivityAudioLibraryTest.open(10001);
        ActivityAudioItemSelectTest.createPlaylist(activity, first);
        TestMediaStore.idle(700);
        ActivityAudioItemSelectTest.createPlaylist(activity, second);
        // Page 5 is the list the playlist rows are looked up in.
        RecyclerView lists = ActivityAudioLibraryTest.page(activity, 5);
        TestMediaStore.row(lists, first).performClick();
        WavFixture.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.audio_fragment_container) instanceof AudioListFragment);
        AudioListFragment detail = (AudioListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.audio_fragment_container);
        TestMediaStore.idle(700);
        detail.toolbar.getMenu().performIdentifierAction(R.id.menu_more, 0);
        TestMediaStore.pick(R.string.rename);
        PlaylistRenameDialog rename = dialog(activity, PlaylistRenameDialog.class);
        rename.nameEdit.setText(second);
        rename.getView().findViewById(R.id.dialog_button_ok).performClick();
        // A name already in use is refused with a toast, and the dialog stays open, so the same
        // dialog is used for the next try.
        assertEquals(activity.getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        rename.nameEdit.setText("Renamed " + first);
        rename.getView().findViewById(R.id.dialog_button_ok).performClick();
        TestMediaStore.idle(200);
        // The detail's title follows the rename once the idle lets the update through.
        assertEquals("Renamed " + first, detail.toolbar.getTitle().toString());

        detail.toolbar.getMenu().performIdentifierAction(R.id.menu_more, 0);
        TestMediaStore.pick(R.string.delete);
        // Confirms deletion in the delete dialog that the menu opened.
        dialog(activity, PlaylistDeleteDialog.class).getView().findViewById(R.id.dialog_button_ok).performClick();
        // the list reloads after the rename and again after the delete: wait for the last one
        WavFixture.waitFor(() -> TestMediaStore.row(lists, second) != null && TestMediaStore.row(lists, first) == null
                && TestMediaStore.row(lists, "Renamed " + first) == null);
        assertNull(TestMediaStore.row(lists, "Renamed " + first));
        assertNull(TestMediaStore.row(lists, first));
    }
}
