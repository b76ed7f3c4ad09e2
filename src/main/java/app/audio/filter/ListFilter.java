/*
 * Picks a filter from the set's id, narrows a list of items with it, then sorts the result with a
 * comparator the caller supplies. Each subclass reads the shared set field in filter.
 */
package app.audio.filter;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.audio.sort.SortComparator;

import java.util.Collections;
import java.util.List;

public abstract class ListFilter {

    public abstract List<AudioItem> filter(List<AudioItem> list);

    public final AudioItemSet set;

    public ListFilter(AudioItemSet set) {
        this.set = set;
    }

    /**
     * Ids -2, -3, -4, -6, -7 and -8 get their own filters, and every other id falls through to a
     * CopyFilter.
     */
    public static ListFilter create(AudioItemSet set) {
        switch (set.id) {
            case -2:
                return new ArtistFilter(set);
            case -3:
                return new AlbumFilter(set);
            case -4:
                return new FolderFilter(set);
            case -7:
                return new SearchFilter(set);
            case -6:
                return new PassThroughFilter(set);
            case -8:
                return new NoSortFilter(set);
        }
        return new CopyFilter(set);
    }

    /**
     * The sort works in place on whatever filter returns, so a filter that hands back its input
     * reorders the caller's list, and that list must be modifiable.
     */
    public List<AudioItem> filterAndSort(List<AudioItem> list, SortComparator sortComparator) {
        list = filter(list);
        Collections.sort(list, sortComparator);
        return list;
    }
}
