/*
 * Drives the library's track page through a multi-select and a save, and checks what the screen
 * hands back. A long click on one row starts selection and each later tap toggles a row. The save
 * action ends the screen with the picks. ActivityAudioLibraryTest.open and page supply the
 * activity and its list, and tearDown closes it so the next test starts without it.
 */
package app.audio.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.activity.ActivityAudioLibraryTest;
import com.prisario.mix.data.AudioItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.base.PendingFlags;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class SelectionBarTest {

    @After
    public void tearDown() {
        ActivityAudioLibraryTest.close();
    }

    @Test
    public void autoMixerSavesTheSelectionOnlyAndTapsToggle() throws Exception {
        ActivityAudioLibrary activity = ActivityAudioLibraryTest.open(10004);
        RecyclerView tracks = ActivityAudioLibraryTest.page(activity, 1);
        SelectionBar bar = activity.controller.selectionView;
        // Beta enters the selection first. While selecting, the queue and delete actions stay
        // hidden in this mode.
        TestMediaStore.row(tracks, "Beta").performLongClick();
        assertFalse(bar.toolbar.getMenu().findItem(R.id.menu_add_to_queue).isVisible());
        assertFalse(bar.toolbar.getMenu().findItem(R.id.menu_delete).isVisible());
        TestMediaStore.row(tracks, "Alpha").performClick();
        // The title counts the picks: Beta from the long click plus Alpha from the tap gives 2.
        assertEquals(activity.getString(R.string.items_selected, 2), bar.toolbar.getTitle().toString());
        // Two more taps remove Alpha and add it again, so Alpha ends last and the saved order is
        // Beta, then Alpha.
        TestMediaStore.row(tracks, "Alpha").performClick();
        TestMediaStore.row(tracks, "Alpha").performClick();
        bar.toolbar.getMenu().performIdentifierAction(R.id.menu_save, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The picks are read back from PendingFlags under KEY_AUDIO_ITEMS. Each selected title
        // appears once, in the order it was last selected.
        List<AudioItem> items = (List<AudioItem>) PendingFlags.takeCached("KEY_AUDIO_ITEMS", true);
        assertEquals(2, items.size());
        assertEquals("Beta", items.get(0).title);
        assertEquals("Alpha", items.get(1).title);
    }
}
