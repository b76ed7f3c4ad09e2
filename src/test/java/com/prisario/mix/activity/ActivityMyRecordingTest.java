/*
 * Tests the recordings screen against one WAV written into the MediaStore before each test, under
 * the Output folder that the screen is opened with. open waits for that single row. menu opens the
 * row's popup and clicks the entry whose titleRes matches, so every action goes through the same
 * row menu. Share starts a chooser around ACTION_SEND, while rename and delete open dialogs that
 * are found by fragment tag. The File kept in take is what rename and delete are checked against
 * on disk.
 */
package com.prisario.mix.activity;

import static app.audio.mixer.stream.record.RecordHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;

import app.audio.library.TestMediaStore;
import app.audio.mixer.stream.record.RecordHost;
import app.core.mix.library.MusicLibrary;
import app.popup.ListItem;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityMyRecordingTest {

    private File take;

    @Before
    public void earlierRecordingInTheMediaStore() throws Exception {
        TestMediaStore.freshProcess();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        RecordHost.idleLibrary(true);
        RecordHost.sharedStorage();
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        // The relative path ends in Output, the folderName the screen is later given, so this
        // recording is the one it lists.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Music/DJMusicMixer/Output");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "take.wav");
        values.put(MediaStore.MediaColumns.TITLE, "take");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");
        // The 2000 ms duration is what the row later shows as 00:02, and the same length is used
        // for the file body written below.
        values.put(MediaStore.MediaColumns.DURATION, 2000);
        values.put(MediaStore.MediaColumns.SIZE, RecordHost.wav(2000).length);
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(RecordHost.wav(2000));
        }
        // The DATA column gives the file path the MediaStore chose, which the tests use to check
        // the file on disk.
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            take = new File(c.getString(0));
        }
        // Refreshing the music library here lets it see the inserted recording before a test opens
        // the screen.
        MusicLibrary.getInstance().refresh();
    }

    @After
    public void settle() {
        RecordHost.idleLibrary(false);
    }

    private static ActivityMyRecording open() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityMyRecording activity = Robolectric.buildActivity(ActivityMyRecording.class,
                new Intent(app, ActivityMyRecording.class).putExtra("folderName", "Output")).setup().get();
        // Each test starts from exactly one recording, so the helpers below read the single
        // laid-out row.
        assertTrue(waitFor(() -> activity.recyclerView.getChildCount() == 1));
        return activity;
    }

    /**
     * Finds a view by id in the first and only row.
     */
    private static TextView row(ActivityMyRecording activity, int id) {
        return activity.recyclerView.getChildAt(0).findViewById(id);
    }

    /**
     * Clicks the row's menu button, takes the latest popup window from the shadow application and
     * clicks the list entry with the given string resource; when no entry matches, it throws an
     * AssertionError that names the id.
     */
    private static void menu(ActivityMyRecording activity, int title) {
        activity.recyclerView.getChildAt(0).findViewById(R.id.music_item_menu).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ListItem) list.getAdapter().getItem(i)).titleRes == title) {
                list.performItemClick(null, i, i);
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Finds the dialog by its fragment tag; callers then reach its views through getDialog.
     */
    private static DialogFragment dialog(ActivityMyRecording activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void listsTheFolderRecordingsAndSharesOne() {
        ActivityMyRecording activity = open();
        // The set's name comes from the my_mixer string, not from the Output folder name passed
        // in.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.my_mixer), activity.audioSet.name);
        // The row title is the file name without its .wav ending.
        assertEquals(take.getName().replace(".wav", ""), row(activity, R.id.music_item_title).getText().toString());
        assertEquals("00:02", row(activity, R.id.music_item_des).getText().toString());

        // Only the shape of the share is checked: a chooser wrapping ACTION_SEND with some
        // EXTRA_STREAM, not which Uri that stream holds.
        menu(activity, R.string.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void renameChangesTheFileAndTheList() {
        ActivityMyRecording activity = open();
        menu(activity, R.string.rename);
        DialogFragment rename = dialog(activity, "DialogAudioItemRename");
        ((EditText) rename.getDialog().findViewById(R.id.new_playlist_edittext)).setText("night mix");
        rename.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        // The rename may happen at once, or may first ask for consent through an IntentSender.
        // When a request was recorded, the test answers it with RESULT_OK under its request code.
        // Either way, the file should end up as night mix.wav beside the original, and the row
        // title should follow.
        waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null || !take.exists());
        if (shadowOf(activity).getLastIntentSenderRequest() != null) {
            shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                    android.app.Activity.RESULT_OK, null);
        }
        File renamed = new File(take.getParentFile(), "night mix.wav");
        assertTrue(waitFor(renamed::exists));
        assertFalse(take.exists());
        assertTrue(waitFor(() -> "night mix".equals(row(activity, R.id.music_item_title).getText().toString())));
    }

    @Test
    public void deleteRemovesTheFileAndTheRow() {
        ActivityMyRecording activity = open();
        menu(activity, R.string.delete);
        dialog(activity, "DialogAudioItemDelete").getDialog().findViewById(R.id.dialog_button_ok).performClick();
        // Confirming the delete dialog should empty the adapter, remove the file and show the
        // delete_success toast.
        assertTrue(waitFor(() -> activity.adapter.getItemCount() == 0));
        assertFalse(take.exists());
        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
    }
}
