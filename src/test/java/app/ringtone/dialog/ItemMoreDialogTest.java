/*
 * Drives the overflow menu of one row on the audio output screen from start to finish. Each test
 * publishes one WAV clip to the test media store and opens the output activity. It then taps the
 * row's more button and a menu entry. Results are checked in the app's own audio table through
 * AudioQueryDao, in the media store flags and the system default ringtone URIs, and in the player
 * or the next started activity. Background work is awaited by polling with WavFixture.waitFor, not
 * by fixed sleeps.
 */
package app.ringtone.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.activity.AudioOutputActivity;
import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.activity.RingtoneTestFiles;
import com.prisario.ringtone.activity.WavFixture;
import com.prisario.ringtone.entity.Audio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import app.audio.dao.AudioQueryDao;
import app.audio.library.TestMediaStore;
import app.folder.ui.AudioOutputFragment;
import app.privacy.AndroidUtils;
import app.ringtone.player.PlayerManager;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class ItemMoreDialogTest {

    /**
     * Fixture rebuilt before every test: mediaId is the media store row id that publish returned
     * for the clip, and mediaUri and mediaFlag read that row.
     */
    File clip;
    long mediaId;
    ActivityController<AudioOutputActivity> controller;
    AudioOutputActivity activity;

    @Before
    public void setUp() throws Exception {
        RingtoneTestFiles.setUp();
        clip = RingtoneTestFiles.wav(new File(AndroidUtils.getCutDirectory(), "Clip.wav"), 8000, 1, 2000);
        mediaId = RingtoneTestFiles.publish(clip, "Clip", 2000);
        RingtoneTestFiles.scan();
        controller = Robolectric.buildActivity(AudioOutputActivity.class).setup();
        activity = controller.get();
        // The list fills asynchronously, so setUp returns only once the adapter holds exactly the
        // published clip; every test can then treat row 0 as Clip.
        WavFixture.waitFor(() -> fragment().adapter.getItemCount() == 1);
    }

    AudioOutputFragment fragment() {
        return (AudioOutputFragment) activity.getCurrentFragment();
    }

    /**
     * Lays out the list, taps row 0's more button, then taps the given item in whichever dialog is
     * on top. It returns the dialog on top after that click. That is the follow-up dialog for
     * rename, delete, details or advanced, or null when no dialog stays open.
     */
    DialogFragment openMenuItem(int itemId) {
        RecyclerView list = (RecyclerView) fragment().getView().findViewById(R.id.recyclerview);
        // Without an explicit measure and layout the RecyclerView has no size and creates no child
        // views, so getChildAt(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Idling the main looper for a second lets pending binds and item animations finish before
        // the row is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.getChildAt(0).findViewById(R.id.list_item_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        topDialog().getDialog().findViewById(itemId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return topDialog();
    }

    /**
     * Scans every fragment and keeps the last DialogFragment that is added and not being removed,
     * so a menu that is closing is passed over.
     */
    DialogFragment topDialog() {
        DialogFragment dialog = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded() && !f.isRemoving()) dialog = (DialogFragment) f;
        }
        return dialog;
    }

    int audioType() {
        return AudioQueryDao.getInstance().findByPath(clip.getPath()).audioType;
    }

    Uri mediaUri() {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId);
    }

    /**
     * Queries one integer column of the clip's media store row, selected by its id; the row has to
     * exist, because the cursor's first position is read directly.
     */
    int mediaFlag(String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(mediaUri(), new String[]{column}, "_id = " + mediaId, null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void setAsRingtoneWithPermissionMakesItTheDefault() {
        RingtoneTestFiles.allowWriteSettings(true);
        openMenuItem(R.id.menu_item_set_ringtone);
        // Setting the ringtone finishes off the main thread, so the test polls until the app row's
        // audio type becomes 8 before checking the media store flag and the system default.
        WavFixture.waitFor(() -> audioType() == 8);
        assertEquals(8, audioType());
        assertEquals(1, mediaFlag(MediaStore.Audio.Media.IS_RINGTONE));
        assertEquals(mediaUri(), RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void setAsAlarmWithoutPermissionWaitsForTheGrant() {
        RingtoneTestFiles.allowWriteSettings(false);
        // Without write-settings permission the app starts the system's manage-write-settings
        // screen instead of changing the default, so no alarm URI is set yet.
        openMenuItem(R.id.menu_item_set_alarm);
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));

        RingtoneTestFiles.allowWriteSettings(true);
        // Cycling the activity through stop and restart stands for the return from the settings
        // screen. The pending alarm request is carried out then, which the wait for audio type 2
        // observes.
        controller.pause().stop().restart().start().resume();
        WavFixture.waitFor(() -> audioType() == 2);
        assertEquals(mediaUri(), RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
        assertEquals(1, mediaFlag(MediaStore.Audio.Media.IS_ALARM));
    }

    @Test
    public void renameChangesTheFileAndTheRow() {
        DialogFragment rename = openMenuItem(R.id.menu_item_rename);
        assertTrue(rename instanceof RenameDialog);
        ((EditText) rename.getDialog().findViewById(R.id.edittext)).setText("Bell");
        rename.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        // Only the base name changes; the directory and the .wav extension stay the same.
        File renamed = new File(clip.getParentFile(), "Bell.wav");
        // the rename is over when its callback says so
        WavFixture.waitFor(() -> activity.getString(R.string.rename_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(renamed.exists());
        assertFalse(clip.exists());
        Audio row = AudioQueryDao.getInstance().findByPath(renamed.getPath());
        assertEquals("Bell", row.title);
    }

    @Test
    public void deleteRemovesTheFileAndTheRow() {
        DialogFragment delete = openMenuItem(R.id.menu_item_delete);
        assertTrue(delete instanceof DeleteDialog);
        delete.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        // The file removal and the list refresh can finish at different moments, so the wait
        // covers both.
        WavFixture.waitFor(() -> !clip.exists() && fragment().adapter.getItemCount() == 0);
        assertFalse(clip.exists());
        assertNull(AudioQueryDao.getInstance().findByPath(clip.getPath()));
        assertEquals(0, fragment().adapter.getItemCount());
    }

    @Test
    public void detailsAndAdvancedShowTheAudio() {
        DialogFragment details = openMenuItem(R.id.menu_item_details);
        assertTrue(details instanceof DetailsDialog);
        View path = details.getDialog().findViewById(R.id.item_path);
        // item_path is a row view whose inner content TextView holds the full file path.
        assertEquals(clip.getPath(), ((TextView) path.findViewById(R.id.content)).getText().toString());
        // The details dialog is dismissed and the looper idled first; otherwise topDialog could
        // still return it when the advanced dialog is opened.
        details.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        RingtoneTestFiles.allowWriteSettings(true);
        DialogFragment senior = openMenuItem(R.id.menu_item_senior);
        assertTrue(senior instanceof SeniorDialog);
        RecyclerView choices = senior.getDialog().findViewById(R.id.recyclerview);
        // An AT_MOST height lets the choice list wrap its content and still create its rows; child
        // 1 is the second choice shown.
        choices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        choices.layout(0, 0, 1080, 1920);
        choices.getChildAt(1).performClick();
        senior.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        // With the permission granted, OK applies the chosen type; the test expects audio type 4
        // and the media store's notification flag.
        WavFixture.waitFor(() -> audioType() == 4);
        assertEquals(1, mediaFlag(MediaStore.Audio.Media.IS_NOTIFICATION));
        // Unlike setting a ringtone, this path only marks the media row: the system default
        // notification stays unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
    }

    /**
     * Lays the list out again on every call and returns row 0's clickable area, so each tap finds
     * a current child view.
     */
    View row() {
        RecyclerView list = (RecyclerView) fragment().getView().findViewById(R.id.recyclerview);
        TestMediaStore.layout(list);
        return list.getChildAt(0).findViewById(R.id.music_item);
    }

    @Test
    public void rowTapPlaysAndPausesMoreEditOpensTheCutterLongPressSelects() {
        PlayerManager player = PlayerManager.getInstance();
        // A tap on the row toggles playback of that clip: play, then pause on the second tap, then
        // play again on the third.
        row().performClick();
        WavFixture.waitFor(player::isPlaying);
        assertEquals(clip.getPath(), player.getCurrentAudio().data);
        row().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        row().performClick();
        WavFixture.waitFor(player::isPlaying);
        assertTrue(player.isPlaying());

        // Opening the editor from the menu starts AudioTrimActivity with the clip as the audio
        // extra, and playback has stopped by the time it returns.
        openMenuItem(R.id.menu_item_edit);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioTrimActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(clip.getPath(), ((Audio) next.getParcelableExtra("audio")).data);
        assertFalse(player.isPlaying());

        // A long press switches the activity into selection mode with the pressed row as the only
        // selected audio.
        assertTrue(row().performLongClick());
        assertTrue(activity.selectMode);
        assertEquals(1, fragment().selectedAudios.size());
        assertEquals(clip.getPath(), fragment().selectedAudios.get(0).data);
    }

    @Test
    public void menuPlayResumesThePausedCurrentAudio() {
        PlayerManager player = PlayerManager.getInstance();
        row().performClick();
        WavFixture.waitFor(player::isPlaying);
        row().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());

        // Play from the menu resumes the paused current clip at once: no wait comes before the
        // assertion.
        openMenuItem(R.id.menu_item_play);
        assertTrue(player.isPlaying());
    }
}
