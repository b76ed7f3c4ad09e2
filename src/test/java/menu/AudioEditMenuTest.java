/*
 * Robolectric tests for the trim screen's editor menu, run on one WAV published and scanned in
 * setUp. setUp opens AudioTrimActivity on that track and waits for the waveform to load. The
 * helpers set a range on the wave view, open the menu and pick an entry by its title. For edits,
 * they wait until the wave view's sound file path changes. The tests check the length and content
 * after copy, paste and cut, that reset clears the history and the selection, and that tips opens
 * its fragment. They also check that an empty selection or an empty clipboard leaves the file
 * unchanged.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.activity.RingtoneTestFiles;
import com.prisario.ringtone.activity.WavFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.audio.dao.AudioQueryDao;
import app.audio.library.TestMediaStore;
import app.folder.ui.TrimTipsFragment;
import app.ui.browser.ClipExporter;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class AudioEditMenuTest {
    /** Edits copy whole blocks of 1152 samples (26 ms at 44.1 kHz); lengths may be off by two. */
    private static final int FRAMES = 53;
    private AudioTrimActivity activity;

    @Before
    public void setUp() throws Exception {
        RingtoneTestFiles.setUp();
        // The clipboard is a process-wide singleton, so it is cleared here; otherwise a clip
        // copied in the first test would let paste succeed in the second.
        ClipExporter.getInstance().clips.clear();
        File song = RingtoneTestFiles.wav(RingtoneTestFiles.music("Song.wav"), 44100, 1, 5000);
        RingtoneTestFiles.publish(song, "Song", 5000);
        RingtoneTestFiles.scan();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioTrimActivity.class);
        // The DAO lookup only finds the file after the scan above, so publish and scan must come
        // first.
        intent.putExtra("audio", AudioQueryDao.getInstance().findByPath(song.getPath()));
        activity = Robolectric.buildActivity(AudioTrimActivity.class, intent).setup().get();
        // The sound file loads asynchronously, and every helper dereferences getSoundFile(), so no
        // test may start before this wait ends.
        WavFixture.waitFor(() -> activity.waveView.getSoundFile() != null);
    }

    /**
     * Positions are in the same milliseconds as getDuration(), as the reset test shows by
     * comparing rightClipPosition with the duration.
     */
    private void select(int left, int right) {
        activity.waveView.setLeftClipPosition(left, true);
        activity.waveView.setRightClipPosition(right, true);
    }

    private void menu(int titleRes) {
        activity.findViewById(R.id.audio_editor_menu).performClick();
        TestMediaStore.pick(titleRes);
    }

    private int editAndWait(int titleRes) {
        // Each edit writes a new file, so a changed path is the sign that the background edit has
        // finished; the path is read before the menu is used.
        String before = activity.waveView.getSoundFile().getPath();
        menu(titleRes);
        WavFixture.waitFor(() -> !before.equals(activity.waveView.getSoundFile().getPath()));
        // The activity's track must point at the same file the wave view shows; the returned value
        // is that file's length in ms, read by WavFixture.
        assertEquals(activity.audio.data, activity.waveView.getSoundFile().getPath());
        return WavFixture.durationMs(activity.audio.data);
    }

    private static int peak(short[] samples, int fromMs, int toMs) {
        int max = 0;
        // Uses 44 samples per ms, just under 44.1, so each window stays inside its time range; for
        // example 4200 to 4800 ms scans indices 184800 to 211199.
        for (int i = fromMs * 44; i < toMs * 44; i++) max = Math.max(max, Math.abs(samples[i]));
        return max;
    }

    @Test
    public void copyPasteCutResetAndTipsEditTheSound() {
        // Copies a 2500 ms clip.
        select(1000, 3500);
        menu(R.string.audio_editor_copy);
        assertEquals(activity.getString(R.string.clipboard_copy), ShadowToast.getTextOfLatestToast());
        select(1000, 5000);
        // 5000 + 2500 = 7500, so paste inserts the clip and does not replace the 4000 ms
        // selection; replacing would give 1000 + 2500 = 3500.
        assertEquals(7500, editAndWait(R.string.audio_editor_paste), FRAMES);
        assertEquals(7500, activity.waveView.getDuration(), FRAMES);
        short[] pasted = WavFixture.decode(activity.audio.data, new int[3]);
        // The two windows lie on either side of 5000 ms and expect different levels, so they check
        // where the pasted audio landed, not only the length.
        assertEquals(5000, peak(pasted, 4200, 4800), 100);
        assertEquals(2000, peak(pasted, 5200, 5800), 100);

        select(0, 5000);
        // Removing 0 to 5000 ms from 7500 ms leaves 2500 ms.
        assertEquals(2500, editAndWait(R.string.audio_editor_cut), FRAMES);
        // Paste and cut each add one history entry; copy adds none.
        assertEquals(2, activity.history.size());

        select(500, 1000);
        // Reset replaces the 500 to 1000 ms selection with the whole sound and empties the
        // history.
        menu(R.string.audio_editor_reset);
        assertEquals(0, activity.clipInfo.leftClipPosition);
        assertEquals(activity.waveView.getDuration(), activity.clipInfo.rightClipPosition);
        assertTrue(activity.history.isEmpty());

        menu(R.string.audio_editor_tips);
        Fragment tips = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertTrue(tips instanceof TrimTipsFragment);
        assertEquals(activity.getString(R.string.audio_editor_tips),
                ((Toolbar) tips.getView().findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void anEmptySelectionOrClipboardLeavesTheSoundAsItIs() {
        // Nothing in this test may change the track's file.
        String path = activity.audio.data;
        // A zero-length selection: copy is refused with a toast.
        select(2000, 2000);
        menu(R.string.audio_editor_copy);
        assertEquals(activity.getString(R.string.selection_too_short), ShadowToast.getTextOfLatestToast());
        menu(R.string.audio_editor_cut);
        // Cut on the empty selection must not put a clip on the clipboard either.
        assertTrue(ClipExporter.getInstance().clips.isEmpty());

        select(1000, 3500);
        // The clipboard is still empty from setUp, so paste only shows a toast.
        menu(R.string.audio_editor_paste);
        assertEquals(activity.getString(R.string.clipboard_null), ShadowToast.getTextOfLatestToast());
        // Gives a background edit time to change the path, if one had wrongly started, before the
        // path is compared.
        TestMediaStore.idle(500);
        assertEquals(path, activity.audio.data);
        assertNotNull(activity.waveView.getSoundFile());
    }
}
