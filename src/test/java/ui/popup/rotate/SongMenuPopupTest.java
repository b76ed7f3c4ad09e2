package ui.popup.rotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.activity.ActivityAudioLibraryTest;
import com.prisario.mix.activity.ActivityAudioSetSelect;
import com.prisario.mix.data.AudioItem;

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

import app.audio.library.SelectionBar;
import app.audio.library.TestMediaStore;
import app.core.mix.library.MusicLibrary;
import app.mix.dialog.AudioItemRenameDialog;
import app.mix.dialog.DeleteAudioDialog;
import app.util.AppUtils;
import app.popup.BasePopup;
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
        AudioItem beta = MusicLibrary.getInstance().getAudioItems(AppUtils.createTracksSet()).get(1);
        MusicLibrary.getInstance().playQueue.removeItem(beta);

        row.findViewById(R.id.music_item_menu).performClick();
        TestMediaStore.pick(R.string.add_to_queue);
        assertTrue(MusicLibrary.getInstance().playQueue.items.contains(beta));
        TestMediaStore.layout(list);
        assertEquals(View.VISIBLE, TestMediaStore.row(list, "Beta").findViewById(R.id.music_item_image_queue).getVisibility());

        TestMediaStore.row(list, "Beta").findViewById(R.id.music_item_menu).performClick();
        TestMediaStore.pick(R.string.add_to_list);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityAudioSetSelect.class.getName(), next.getComponent().getClassName());
        assertEquals(beta, next.getParcelableExtra("KEY_AUDIO_ITEM"));

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(beta.path), new ShadowMediaPlayer.MediaInfo(7000, 0));
        TestMediaStore.row(list, "Beta").findViewById(R.id.music_item_menu).performClick();
        TestMediaStore.pick(R.string.preview);
        AudioPreviewPopup preview = (AudioPreviewPopup) BasePopup.instances.get(BasePopup.instances.size() - 1);
        assertEquals(7000, preview.progressBar.getMax());
        TestMediaStore.idleUntil(() -> preview.playButton.isSelected());
        assertTrue(preview.playButton.isSelected());
        preview.window.dismiss();
    }

    File take, night;

    /** Opens the picker on its recordings page, with two of the user's mixes in the output folder. */
    RecyclerView openRecordings() throws Exception {
        TestMediaStore store = TestMediaStore.install();
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        File output = new File(AppUtils.getDjMusicPath("Output"));
        take = store.addSong(output, "Take", "Me", "Mixes", 2);
        night = store.addSong(output, "Night", "Me", "Mixes", 3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAudioLibrary.class)
                .putExtra("REQUEST_CODE", 10001).putExtra("RECORD_FOLDER", "Output").putExtra("requestLandscape", true);
        ActivityAudioLibraryTest.controller = Robolectric.buildActivity(ActivityAudioLibrary.class, intent).setup();
        TestMediaStore.idleUntil(TestMediaStore::libraryHoldsTheSongs);
        return ActivityAudioLibraryTest.page(ActivityAudioLibraryTest.controller.get(), 0);
    }

    static void menu(RecyclerView list, String title, int entry) {
        TestMediaStore.row(list, title).findViewById(R.id.music_item_menu).performClick();
        TestMediaStore.pick(entry);
    }

    @Test
    public void renameRefusesAnEmptyNameAndNumbersATakenOne() throws Exception {
        RecyclerView list = openRecordings();
        ActivityAudioLibrary activity = ActivityAudioLibraryTest.controller.get();
        menu(list, "Take", R.string.rename);
        AudioItemRenameDialog rename = AudioSetPopupMenuTest.dialog(activity, AudioItemRenameDialog.class);
        assertEquals("Take", rename.nameEdit.getText().toString());
        rename.nameEdit.setText("  ");
        rename.getView().findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(activity.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        rename.nameEdit.setText("Night");
        rename.getView().findViewById(R.id.dialog_button_ok).performClick();
        TestMediaStore.idleUntil(() -> TestMediaStore.row(list, "Night(1)") != null);
        assertNotNull(TestMediaStore.row(list, "Night(1)"));
        assertTrue(new File(take.getParentFile(), "Night(1).wav").exists() && night.exists());
        assertFalse(take.exists());
        assertEquals(activity.getString(R.string.succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesTheSongsFileAndRow() throws Exception {
        RecyclerView list = openRecordings();
        ActivityAudioLibrary activity = ActivityAudioLibraryTest.controller.get();
        menu(list, "Take", R.string.delete);
        DeleteAudioDialog delete = AudioSetPopupMenuTest.dialog(activity, DeleteAudioDialog.class);
        delete.getView().findViewById(R.id.dialog_button_ok).performClick();
        TestMediaStore.idleUntil(() -> TestMediaStore.row(list, "Take") == null);
        assertFalse(take.exists());
        assertTrue(night.exists() && TestMediaStore.row(list, "Night") != null);
        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectionBarDeletesTheSelectedSongs() throws Exception {
        RecyclerView list = openRecordings();
        ActivityAudioLibrary activity = ActivityAudioLibraryTest.controller.get();
        SelectionBar bar = activity.controller.selectionView;
        TestMediaStore.row(list, "Take").performLongClick();
        TestMediaStore.row(list, "Night").performClick();
        bar.toolbar.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        DeleteAudioDialog delete = AudioSetPopupMenuTest.dialog(activity, DeleteAudioDialog.class);
        assertEquals(activity.getString(R.string.delete_x_songs, 2), ((TextView) delete.getView().findViewById(com.google.android.material.R.id.message)).getText().toString());
        delete.getView().findViewById(R.id.dialog_button_ok).performClick();
        TestMediaStore.idleUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(take.exists() || night.exists());
        // as the device's MediaStore does once its rows are deleted
        activity.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        System.err.println("DBG state=" + MusicLibrary.getInstance().scanner.scanState.get() + " lis=" + MusicLibrary.getInstance().listeners.contains(bar) + " n=" + MusicLibrary.getInstance().listeners.size());
        TestMediaStore.idleUntil(() -> !bar.isShowing());
        System.err.println("DBG state=" + MusicLibrary.getInstance().scanner.scanState.get() + " lib=" + MusicLibrary.getInstance().audioItems.size() + " sel=" + bar.selectedItems.size());
        assertFalse(bar.isShowing());
    }
}
