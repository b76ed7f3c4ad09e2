/*
 * Leaves lists exactly as given: filter returns its input and filterAndSort skips the comparator,
 * so items keep their stored order; create picks this filter for id -8.
 */
package app.audio.filter;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.audio.sort.SortComparator;

import java.util.List;

public class NoSortFilter extends ListFilter {
    public NoSortFilter(AudioItemSet set) {
        super(set);
    }

    @Override
    public List<AudioItem> filter(List<AudioItem> list) {
        return list;
    }

    @Override
    public List<AudioItem> filterAndSort(List<AudioItem> list, SortComparator sortComparator) {
        return list;
    }
}
