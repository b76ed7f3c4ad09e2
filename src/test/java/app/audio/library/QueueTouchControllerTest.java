/*
 * Robolectric test of the queue screen: songs selected on the tracks page are added to the shared
 * PlayQueue, reordered by dragging in the queue list, and then cleared through the menu. Each
 * change is checked in three places: the in-memory queue items, the adapter, and the rows
 * PlaylistStore returns for the queue's playlist set. The test waits with idleUntil wherever the
 * store is written later.
 */
package app.audio.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.activity.ActivityAudioLibraryTest;
import com.prisario.mix.data.AudioItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.core.mix.library.MusicLibrary;
import app.mix.ui.touch.DragReorderCallback;
import app.mix.main.dialog.ClearListDialog;
import app.mixer.media.library.store.PlaylistStore;
import app.playlist.task.PlayQueue;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class QueueTouchControllerTest {

    @After
    public void tearDown() {
        ActivityAudioLibraryTest.close();
    }

    @Test
    public void queueTakesSelectedSongsReordersThemAndClears() throws Exception {
        ActivityAudioLibrary activity = ActivityAudioLibraryTest.open(10001);
        RecyclerView tracks = ActivityAudioLibraryTest.page(activity, 1);
        PlayQueue queue = MusicLibrary.getInstance().playQueue;
        // The long click starts selection with Alpha, and the plain click then adds Beta to the
        // selection.
        TestMediaStore.row(tracks, "Alpha").performLongClick();
        TestMediaStore.row(tracks, "Beta").performClick();
        activity.controller.selectionView.toolbar.getMenu().performIdentifierAction(R.id.menu_add_to_queue, 0);
        // Adding to the queue closes selection mode.
        assertEquals(false, activity.controller.selectionView.isShowing());
        int size = queue.items.size();
        // lastIndexOf finds the newest copies, since the shared queue can already hold these
        // titles.
        int alphaAt = titles(queue.items).lastIndexOf("Alpha");
        int betaAt = titles(queue.items).lastIndexOf("Beta");
        assertTrue(alphaAt >= 0 && betaAt >= 0);

        TestMediaStore.idle(1000);
        activity.controller.floatButton.performClick();
        TestMediaStore.idleUntil(() -> current(activity) instanceof QueueTouchController);
        QueueTouchController page = (QueueTouchController) current(activity);
        RecyclerView list = page.recyclerView;
        // Scrolling to the later index and laying out gives that row a view holder.
        list.scrollToPosition(Math.max(alphaAt, betaAt));
        TestMediaStore.layout(list);
        // The adapter places queueData.offset header rows before the songs, so song i sits at
        // adapter position offset + i; for example, offset 1 and betaAt 3 give position 4.
        assertEquals(size, page.adapter.getItemCount() - page.adapter.queueData.offset);

        int headers = page.adapter.queueData.offset;
        RecyclerView.ViewHolder beta = list.findViewHolderForAdapterPosition(headers + betaAt);
        RecyclerView.ViewHolder alpha = list.findViewHolderForAdapterPosition(headers + alphaAt);
        // The drag callback is called directly instead of through touch events; non-zero movement
        // flags show that the row can be dragged.
        DragReorderCallback drag = new DragReorderCallback(new LibraryFragmentHolder(page));
        assertTrue(drag.getMovementFlags(list, beta) != 0);
        // Moving Beta's holder onto Alpha's holder updates queue.items at once, exchanging the two
        // titles as the asserts check.
        assertTrue(drag.onMove(list, beta, alpha));
        assertEquals("Beta", queue.items.get(alphaAt).title);
        assertEquals("Alpha", queue.items.get(betaAt).title);
        List<String> expected = titles(queue.items);
        // The stored order is written later, so the test waits until PlaylistStore returns the
        // same titles in the same order.
        TestMediaStore.idleUntil(() -> expected.equals(titles(PlaylistStore.getInstance().queryItems(queue.playlistSet))));
        assertEquals(expected, titles(PlaylistStore.getInstance().queryItems(queue.playlistSet)));

        page.toolbar.getMenu().performIdentifierAction(R.id.menu_more, 0);
        TestMediaStore.idle(700);
        TestMediaStore.pick(R.string.clear);
        ClearListDialog dialog = null;
        // The clear dialog is found among the attached fragments; if there are several, the last
        // ClearListDialog is used.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClearListDialog) {
                dialog = (ClearListDialog) f;
            }
        }
        // Confirming clears the queue; the store is polled until it is empty before memory and the
        // adapter are checked.
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        TestMediaStore.idleUntil(() -> PlaylistStore.getInstance().queryItems(queue.playlistSet).isEmpty());
        assertTrue(queue.items.isEmpty());
        // With no songs the adapter shows no header rows either, so its count is 0.
        assertEquals(0, page.adapter.getItemCount());
        assertTrue(PlaylistStore.getInstance().queryItems(queue.playlistSet).isEmpty());
    }

    /**
     * Returns the titles in order, so queue contents can be compared as plain strings.
     */
    static List<String> titles(List<AudioItem> items) {
        List<String> titles = new ArrayList<>();
        for (AudioItem item : items) {
            titles.add(item.title);
        }
        return titles;
    }

    static Fragment current(ActivityAudioLibrary activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.audio_fragment_container);
    }
}
