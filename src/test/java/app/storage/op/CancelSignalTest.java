/*
 * Tests deleting every selected output through the app's delete dialog, against a media provider
 * replaced by DeviceStore. The first test turns off legacy storage and denies all-files access, so
 * the app has to ask the system for consent. It answers once with cancel and once with OK,
 * checking the toast, the files and the list each time. The second test makes the provider's
 * delete block on a latch so the progress screen can be read and cancelled mid-run. setUp
 * publishes two WAVs in different directories, waits until both are listed, then enters select
 * mode and ticks select-all.
 */
package app.storage.op;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import com.google.common.util.concurrent.Uninterruptibles;
import com.prisario.file.dialog.ActivityScopeAccredit;
import com.prisario.file.dialog.DialogProgress;
import com.prisario.ringtone.activity.AudioOutputActivity;
import com.prisario.ringtone.activity.RingtoneTestFiles;
import com.prisario.ringtone.activity.WavFixture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import app.folder.ui.AudioOutputFragment;
import app.ringtone.dialog.DeleteDialog;
import app.privacy.AndroidUtils;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class CancelSignalTest {

    /** The device's media provider: answers a delete request with the system's consent screen, and may be slow to delete. */
    public static class DeviceStore extends RingtoneTestFiles.Store {
        /**
         * URIs collected from every consent request in arrival order; the tests clear the list
         * between rounds.
         */
        final List<Uri> asked = new ArrayList<>();
        /**
         * When set, each delete waits on this latch. The field is volatile because the test sets
         * and releases it while the app's delete runs on another thread.
         */
        volatile CountDownLatch busy;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            ClipData clip = extras.getParcelable("clip_data");
            for (int i = 0; i < clip.getItemCount(); i++) asked.add(clip.getItemAt(i).getUri());
            Bundle answer = new Bundle();
            answer.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(method), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Waits at most one minute, ignoring interrupts, then deletes through the base store.
            if (busy != null) Uninterruptibles.awaitUninterruptibly(busy, 1, TimeUnit.MINUTES);
            return super.delete(uri, selection, args);
        }

        /** What the system does once the user consents: the asked rows and their files go. */
        void consent() {
            // Deletes each asked row's files by their _data path and then the row itself. It calls
            // super.delete directly, so the busy latch never holds up a consent.
            for (Uri uri : asked) {
                try (Cursor c = query(uri, new String[]{"_data"}, "_id = " + uri.getLastPathSegment(), null, null)) {
                    while (c.moveToNext()) new File(c.getString(0)).delete();
                }
                super.delete(uri, "_id = " + uri.getLastPathSegment(), null);
            }
        }
    }

    DeviceStore store;
    File clip, merged;
    AudioOutputActivity activity;

    @Before
    public void setUp() throws Exception {
        RingtoneTestFiles.setUp();
        // Registers DeviceStore under the media store authority, so the app's media store calls
        // reach this instance and tests can inspect it.
        store = Robolectric.setupContentProvider(DeviceStore.class, android.provider.MediaStore.AUTHORITY);
        clip = RingtoneTestFiles.wav(new File(AndroidUtils.getCutDirectory(), "Clip.wav"), 8000, 1, 2000);
        merged = RingtoneTestFiles.wav(new File(AndroidUtils.getMergeDirectory(), "Merged.wav"), 8000, 1, 3000);
        RingtoneTestFiles.publish(clip, "Clip", 2000);
        RingtoneTestFiles.publish(merged, "Merged", 3000);
        RingtoneTestFiles.scan();
        activity = Robolectric.buildActivity(AudioOutputActivity.class).setup().get();
        WavFixture.waitFor(() -> outputs() == 2);
        // Enters selection mode from the toolbar; the fragment's select-all checkbox then selects
        // both outputs.
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu_select, 0);
        ((AudioOutputFragment) activity.getCurrentFragment()).selectCheckbox.performClick();
    }

    int outputs() {
        return ((AudioOutputFragment) activity.getCurrentFragment()).adapter.getItemCount();
    }

    /**
     * Taps delete in the toolbar and confirms every open DeleteDialog. It then drains the
     * started-activity queue until an intent for the given screen turns up and returns the last
     * such intent. Started activities for other screens are dropped.
     */
    Intent deleteSelected(Class<?> screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        shadowOf(Looper.getMainLooper()).idle();
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeleteDialog) ((DeleteDialog) f).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        }
        Intent[] last = new Intent[1];
        WavFixture.waitFor(() -> {
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (new ComponentName(activity, screen).equals(i.getComponent())) last[0] = i;
            }
            return last[0] != null;
        });
        return last[0];
    }

    ActivityScopeAccredit askAndAnswer(int resultCode) {
        Intent ask = deleteSelected(ActivityScopeAccredit.class);
        // Builds the consent screen from the intercepted intent. It launches the provider's
        // PendingIntent for a result, and that request code is read back below.
        ActivityScopeAccredit consent = Robolectric.buildActivity(ActivityScopeAccredit.class, ask).setup().get();
        assertEquals(1, ask.getIntExtra("key_permission_type", -1));
        // Both selected rows must be sent in one request, not one request per file.
        assertEquals(2, store.asked.size());
        // On OK the store first does what the system would, so the app finds the rows and files
        // gone when the result arrives.
        if (resultCode == Activity.RESULT_OK) store.consent();
        int request = shadowOf(consent).getLastIntentSenderRequest().requestCode;
        shadowOf(consent).internalCallDispatchActivityResult(null, request, resultCode, null);
        // The toast marks the end of the delete flow, whatever the outcome.
        WavFixture.waitFor(() -> ShadowToast.getLatestToast() != null);
        return consent;
    }

    @Test
    public void scopedDeleteWaitsForTheUsersConsent() {
        // Non-legacy storage with the manage-external-storage app op set to errored leaves the
        // consent request as the only way to delete.
        ShadowEnvironment.setIsExternalStorageLegacy(false);
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Cancelling finishes the consent screen; the app reports failure and both files and both
        // list entries remain.
        assertTrue(askAndAnswer(Activity.RESULT_CANCELED).isFinishing());
        assertEquals(activity.getString(R.string.delete_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(clip.exists() && merged.exists());
        assertEquals(2, outputs());
        // Both the toast and the asked list are reset, so the second round's checks see only their
        // own values.
        ShadowToast.reset();
        store.asked.clear();
        askAndAnswer(Activity.RESULT_OK);
        WavFixture.waitFor(() -> outputs() == 0);
        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertFalse(clip.exists() || merged.exists());
    }

    @Test
    public void progressScreenShowsTheCountAndItsCancelSkipsTheRest() {
        // The latch is set before the delete starts, so the first provider delete blocks and the
        // progress screen stays at 0 of 2.
        store.busy = new CountDownLatch(1);
        DialogProgress progress = Robolectric.buildActivity(DialogProgress.class, deleteSelected(DialogProgress.class)).setup().get();
        assertEquals("0/2", progress.progressText.getText().toString());
        assertEquals(2, progress.progressBar.getMax());
        // Cancel is pressed while the first delete is held. Once released, that one completes and
        // the rest are skipped: exactly one of the two files is left, and the toast still reports
        // success.
        progress.findViewById(R.id.libfile_progress_cancel).performClick();
        assertTrue(progress.isFinishing());
        store.busy.countDown();
        WavFixture.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertTrue(clip.exists() != merged.exists());
    }
}
