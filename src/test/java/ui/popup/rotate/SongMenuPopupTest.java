/*
 * Tests the song row's popup menu and the selection bar in ActivityAudioLibrary. The first test
 * uses the library that ActivityAudioLibraryTest opens and checks add to queue, add to list and
 * preview. The other tests go through openRecordings. It registers DeviceStore, which answers
 * every provider call with a PendingIntent, puts two songs in the output folder and opens the
 * picker on its first page. A write then waits for a consent result, which ok() feeds back to the
 * activity. playlistWith puts a song into a new playlist so the tests can check that renames and
 * deletes reach playlists too.
 */
package ui.popup.rotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.activity.ActivityAudioLibraryTest;
import com.prisario.mix.activity.ActivityAudioSetSelect;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;
import com.prisario.ringtone.activity.WavFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.stream.Collectors;

import app.audio.library.SelectionBar;
import app.audio.library.TestMediaStore;
import app.core.mix.library.MusicLibrary;
import app.mix.dialog.AudioItemRenameDialog;
import app.mix.dialog.DeleteAudioDialog;
import app.popup.BasePopup;
import app.util.AppUtils;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class SongMenuPopupTest {

    @After
    public void tearDown() {
        ActivityAudioLibraryTest.close();
    }

    @Test
    public void songMenuQueuesSendsToAListAndPreviews() throws Exception {
        ActivityAudioLibrary activity = ActivityAudioLibraryTest.open(10001);
        RecyclerView list = ActivityAudioLibraryTest.page(activity, 1);
        View row = TestMediaStore.row(list, "Beta");
        // Index 1 of the tracks set is the song shown in the "Beta" row.
        AudioItem beta = MusicLibrary.getInstance().getAudioItems(AppUtils.createTracksSet()).get(1);
        // Takes the song out of the queue first, so that adding it is seen as a change.
        MusicLibrary.getInstance().playQueue.removeItem(beta);

        row.findViewById(R.id.music_item_menu).performClick();
        TestMediaStore.pick(R.string.add_to_queue);
        assertTrue(MusicLibrary.getInstance().playQueue.items.contains(beta));
        // Rebinds the rows, so the queue icon shows the new queue state.
        TestMediaStore.layout(list);
        assertEquals(View.VISIBLE, TestMediaStore.row(list, "Beta").findViewById(R.id.music_item_image_queue).getVisibility());

        TestMediaStore.row(list, "Beta").findViewById(R.id.music_item_menu).performClick();
        TestMediaStore.pick(R.string.add_to_list);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityAudioSetSelect.class.getName(), next.getComponent().getClassName());
        // The chosen song is passed to the list picker under KEY_AUDIO_ITEM.
        assertEquals(beta, next.getParcelableExtra("KEY_AUDIO_ITEM"));

        // ShadowMediaPlayer only plays a data source it has media info for; here the duration is
        // 7000 ms with no preparation delay, and the progress bar's maximum must match it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(beta.path), new ShadowMediaPlayer.MediaInfo(7000, 0));
        TestMediaStore.row(list, "Beta").findViewById(R.id.music_item_menu).performClick();
        TestMediaStore.pick(R.string.preview);
        // The newest entry in BasePopup.instances is the popup that was just shown.
        AudioPreviewPopup preview = (AudioPreviewPopup) BasePopup.instances.get(BasePopup.instances.size() - 1);
        assertEquals(7000, preview.progressBar.getMax());
        WavFixture.waitFor(() -> preview.playButton.isSelected());
        assertTrue(preview.playButton.isSelected());
        // Dismisses the popup, so its window and player do not outlive the test.
        preview.window.dismiss();
    }

    /** The device's media provider, which answers a write request with the system's consent screen. */
    public static class DeviceStore extends TestMediaStore {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle answer = new Bundle();
            // FLAG_IMMUTABLE is given because recent Android versions refuse a PendingIntent that
            // has neither mutability flag.
            answer.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(method), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }
    }

    /**
     * Set by openRecordings; the tests check the files on disk through these.
     */
    File take, night;
    ActivityAudioLibrary activity;

    /** Opens the picker on its recordings page, with two of the user's mixes in the output folder. */
    RecyclerView openRecordings() throws Exception {
        TestMediaStore.install();
        // Registered under MediaStore.AUTHORITY after install(), so the app's MediaStore calls
        // reach DeviceStore.
        TestMediaStore store = Robolectric.setupContentProvider(DeviceStore.class, MediaStore.AUTHORITY);
        // Makes Environment.isExternalStorageLegacy() report true while these tests run.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        File output = new File(AppUtils.getDjMusicPath("Output"));
        // Both files go into the folder for "Output", which is also the RECORD_FOLDER extra below.
        take = store.addSong(output, "Take", "Me", "Mixes", 2);
        night = store.addSong(output, "Night", "Me", "Mixes", 3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAudioLibrary.class)
                .putExtra("REQUEST_CODE", 10001).putExtra("RECORD_FOLDER", "Output").putExtra("requestLandscape", true);
        // Stored in ActivityAudioLibraryTest.controller, so tearDown's close() also finishes this
        // activity.
        ActivityAudioLibraryTest.controller = Robolectric.buildActivity(ActivityAudioLibrary.class, intent).setup();
        // Waits for the scan, so the page read below already holds both songs.
        WavFixture.waitFor(TestMediaStore::libraryHoldsTheSongs);
        activity = ActivityAudioLibraryTest.controller.get();
        return ActivityAudioLibraryTest.page(activity, 0);
    }

    /** A new playlist holding the library's song with the title, added as the playlist picker adds it. */
    AudioItemSet playlistWith(String title) {
        AudioItemSet set = new AudioItemSet();
        set.id = -6;
        // A key from nanoTime keeps each test's playlist distinct.
        set.key = System.nanoTime();
        MusicLibrary.getInstance().playlistManager.removeItems(MusicLibrary.getInstance().audioItems.stream()
                .filter(item -> title.equals(item.title)).collect(Collectors.toList()), set);
        return set;
    }

    void menu(RecyclerView list, String title, int entry) {
        TestMediaStore.row(list, title).findViewById(R.id.music_item_menu).performClick();
        TestMediaStore.pick(entry);
    }

    /**
     * A consent of 0 clicks OK only. Any other value is then delivered as the result of the last
     * IntentSender request, under its own request code, so the activity matches it to the pending
     * write.
     */
    void ok(DialogFragment dialog, int consent) {
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        if (consent != 0) {
            shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, consent, null);
        }
    }

    @Test
    public void renameRefusesAnEmptyNameWaitsForConsentAndNumbersATakenName() throws Exception {
        RecyclerView list = openRecordings();
        AudioItemSet playlist = playlistWith("Take");
        menu(list, "Take", R.string.rename);
        AudioItemRenameDialog rename = AudioSetPopupMenuTest.dialog(activity, AudioItemRenameDialog.class);
        assertEquals("Take", rename.nameEdit.getText().toString());
        // A name of only spaces is refused like an empty one.
        rename.nameEdit.setText("  ");
        ok(rename, 0);
        assertEquals(activity.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        rename.nameEdit.setText("Night");
        // Activity.RESULT_CANCELED is 0, so ok() clicks OK but sends no result here, and the
        // rename stays pending on the unanswered consent request.
        ok(rename, Activity.RESULT_CANCELED);
        TestMediaStore.idle(500);
        // While consent is pending, the file is untouched and the dialog stays open.
        assertTrue(take.exists() && rename.isAdded());
        // the library is rebuilt while the consent screen is up, as in a new process, so the
        // dialog's song is no longer one of the library's own
        MusicLibrary.getInstance().audioItems.clear();
        MusicLibrary.getInstance().refresh();
        // the rescan starts when the app's 6 s interval since the last scan is over
        TestMediaStore.idle(6000);
        WavFixture.waitFor(TestMediaStore::libraryHoldsTheSongs);
        // Clicking OK again asks for consent once more, and this time RESULT_OK is delivered.
        ok(rename, Activity.RESULT_OK);
        // "Night" is taken, so the song becomes "Night(1)" and both rows are listed.
        WavFixture.waitFor(() -> TestMediaStore.row(list, "Night(1)") != null);
        assertTrue(TestMediaStore.row(list, "Night(1)") != null && TestMediaStore.row(list, "Night") != null);
        // The file is renamed on disk and keeps its .wav extension; the other song's file is left
        // alone.
        assertTrue(new File(take.getParentFile(), "Night(1).wav").exists() && night.exists() && !take.exists());
        assertEquals(activity.getString(R.string.succeed), ShadowToast.getTextOfLatestToast());
        // The playlist entry gets the new title and path, even though the library was rebuilt
        // while the dialog was open.
        AudioItem listed = MusicLibrary.getInstance().getAudioItems(playlist).get(0);
        assertEquals("Night(1)", listed.title);
        assertEquals(new File(take.getParentFile(), "Night(1).wav").getAbsolutePath(), listed.path);
    }

    @Test
    public void deleteRemovesTheSongsFileAndRow() throws Exception {
        RecyclerView list = openRecordings();
        AudioItemSet playlist = playlistWith("Take");
        menu(list, "Take", R.string.delete);
        // The delete dialog needs no consent here, so the result is 0.
        ok(AudioSetPopupMenuTest.dialog(activity, DeleteAudioDialog.class), 0);
        WavFixture.waitFor(() -> TestMediaStore.row(list, "Take") == null);
        assertTrue(!take.exists() && night.exists() && TestMediaStore.row(list, "Night") != null);
        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // Deleting a song also removes it from the playlist that held it.
        assertTrue(MusicLibrary.getInstance().getAudioItems(playlist).isEmpty());
    }

    @Test
    public void selectionBarDeletesTheSelectedSongs() throws Exception {
        RecyclerView list = openRecordings();
        SelectionBar bar = activity.controller.selectionView;
        // A long click starts the selection with "Take"; while selecting, a plain click adds
        // "Night".
        TestMediaStore.row(list, "Take").performLongClick();
        TestMediaStore.row(list, "Night").performClick();
        bar.toolbar.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        DeleteAudioDialog delete = AudioSetPopupMenuTest.dialog(activity, DeleteAudioDialog.class);
        // The dialog's message counts the selected songs: 2 here.
        assertEquals(activity.getString(R.string.delete_x_songs, 2),
                ((TextView) delete.getView().findViewById(com.google.android.material.R.id.message)).getText().toString());
        ok(delete, 0);
        WavFixture.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertFalse(take.exists() || night.exists());
        // the library notices the removal from MediaStore here
        MusicLibrary.getInstance().refresh();
        TestMediaStore.idle(6000);
        // The selection bar hides once the refresh has run, and its selection is then empty.
        WavFixture.waitFor(() -> !bar.isShowing());
        assertTrue(bar.selectedItems.isEmpty() && !bar.isShowing());
    }
}
