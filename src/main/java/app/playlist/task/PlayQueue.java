/*
 * Holds an in-memory play queue for one playlist set and mirrors its changes to the store through
 * tasks run on the IO executor. state starts at STATE_INIT and becomes STATE_LOADED once
 * UpdateListTask puts the loaded items in place; until then removeItem and addItems change
 * nothing.
 */
package app.playlist.task;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import d.f.b.thread.AppConfig;
import app.core.mix.library.MusicLibrary;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayQueue {

    public static final int STATE_INIT = 0;
    public static final int STATE_LOADED = 2;

    public PlayQueue() {
        playlistSet = AppUtils.createQueueSet();
    }

    public final AtomicInteger state = new AtomicInteger(STATE_INIT);

    public final List<AudioItem> items = new ArrayList<>();

    public final AudioItemSet playlistSet;

    public boolean removeItem(AudioItem audio) {
        if (state.get() != STATE_LOADED) {
            return false;
        }
        // Only the first equal item is removed, and the store is updated afterwards, off this
        // thread.
        boolean success = items.remove(audio);
        if (success) {
            post(new RemoveItemTask(this, audio));
            MusicLibrary.getInstance().post(new SearchEvent(SearchEvent.ITEM_REMOVED, audio));
        }
        return success;
    }

    public int addItems(List<AudioItem> list) {
        if (state.get() != STATE_LOADED) {
            return -1;
        }
        // skip items that are already queued
        list.removeAll(items);
        int countSize = list.size();
        if (countSize > 0) {
            items.addAll(list);
            post(new RemoveItemsTask(this, list));
            MusicLibrary.getInstance().post(new SearchEvent(SearchEvent.ITEM_ADDED));
        }
        // Returns -1 before loading, 0 when nothing was new, and otherwise the number of items
        // added.
        return countSize;
    }

    public final void post(Runnable task) {
        AppConfig.getIoExecutor().execute(task);
    }

}
