/*
 * Walks the folder browser down from the storage row to Music/Tones and checks the file actions
 * there. Tones holds a published Bell.wav and an unpublished notes.txt. A tap on a row's inner
 * layout is expected to play the file, and a tap on the row itself to stop playback and start
 * AudioTrimActivity with the file. Each level loads asynchronously, so every tap waits for its row
 * through WavFixture.waitFor.
 */
package com.prisario.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.entity.Audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import app.folder.ui.FolderFragment;
import app.ringtone.player.PlayerManager;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class FolderActivityTest {

    /**
     * Returns the attached row whose title text equals name, or null. Measuring and laying out at
     * 1080x1920 first makes the RecyclerView create child views without a window, so rows beyond
     * that area are never found.
     */
    static View row(FolderFragment fragment, String name) {
        RecyclerView list = fragment.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.item_tree_text)).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    static void tap(View view) {
        // Lets 700 ms of app time pass before each click, so delayed work already posted falls due
        // and taps are spaced apart like a user's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        view.performClick();
    }

    @Test
    public void walksIntoAFolderPlaysAndOpensTheCutter() throws Exception {
        RingtoneTestFiles.setUp();
        // notes.txt is written through wav as well, so only its name shows it is not audio.
        File song = RingtoneTestFiles.wav(RingtoneTestFiles.music("Tones/Bell.wav"), 8000, 1, 2000);
        RingtoneTestFiles.wav(RingtoneTestFiles.music("Tones/notes.txt"), 8000, 1, 10);
        // Only Bell.wav gets a MediaStore row; scan then runs the app's own scan before the
        // activity opens.
        RingtoneTestFiles.publish(song, "Bell", 2000);
        RingtoneTestFiles.scan();

        FolderActivity activity = Robolectric.buildActivity(FolderActivity.class).setup().get();
        FolderFragment fragment = (FolderFragment) activity.getCurrentFragment();
        String storage = activity.getString(R.string.storage_tip);
        // The first row carries the localized storage label, not a folder name.
        WavFixture.waitFor(() -> row(fragment, storage) != null);
        tap(row(fragment, storage));
        WavFixture.waitFor(() -> row(fragment, "Music") != null);
        tap(row(fragment, "Music"));
        WavFixture.waitFor(() -> row(fragment, "Tones") != null);
        tap(row(fragment, "Tones"));
        WavFixture.waitFor(() -> row(fragment, "Bell.wav") != null);
        // One entry expected: Bell.wav is listed and notes.txt is left out.
        assertEquals(1, fragment.adapter.getDataCount());

        tap(row(fragment, "Bell.wav").findViewById(R.id.list_item_layout));
        WavFixture.waitFor(() -> PlayerManager.getInstance().isPlaying());
        assertEquals(song.getPath(), PlayerManager.getInstance().getCurrentAudio().data);
        assertTrue(PlayerManager.getInstance().isPlaying());

        // The second tap on the same row expects the cutter, with the Audio under the "audio"
        // extra, and playback stopped.
        tap(row(fragment, "Bell.wav"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioTrimActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(song.getPath(), ((Audio) next.getParcelableExtra("audio")).data);
        assertFalse(PlayerManager.getInstance().isPlaying());

        // Back is expected to go up one folder to the Tones row, not to close the activity.
        activity.onBackPressed();
        WavFixture.waitFor(() -> row(fragment, "Tones") != null);
        assertFalse(activity.isFinishing());
    }
}
