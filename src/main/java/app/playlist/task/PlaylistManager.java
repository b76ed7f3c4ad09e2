/*
 * Loads a set's items from the store, filters and sorts them, and turns add results into user
 * messages; removal is passed on to PlaylistStore.
 */
package app.playlist.task;

import android.content.Context;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.core.mix.library.MusicLibrary;
import app.audio.filter.ListFilter;
import app.mixer.media.library.store.PlaylistStore;

import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class PlaylistManager {

    public List<AudioItem> loadItems(AudioItemSet set) {
        List<AudioItem> itemList = PlaylistStore.getInstance().queryItems(set);
        ListFilter filter = ListFilter.create(set);
        // Uses MusicLibrary's shared comparator, so the order follows its current sort setting.
        return filter.filterAndSort(itemList,
                MusicLibrary.getInstance().sortComparator);
    }

    /**
     * For example, result -1 gives failed and 0 gives list_contains_music; a result of 5 gives
     * add_to_queue_succeed for playlistId -8, add_to_list_succeed for -6, and succeed otherwise.
     */
    public static String getResultMessage(Context context, int playlistId, int result) {
        return context.getString(
                result == -1 ? R.string.failed :
                        result == 0 ? R.string.list_contains_music : playlistId == -8 ? R.string.add_to_queue_succeed :
                                playlistId == -6 ? R.string.add_to_list_succeed : R.string.succeed);
    }

    public int removeItems(List<AudioItem> audioList, AudioItemSet set) {
        return PlaylistStore.getInstance().removeItems(audioList, set);
    }
}
