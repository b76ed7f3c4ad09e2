/*
 * Keeps every item but returns a new list, so the sort in filterAndSort reorders the copy and
 * leaves the caller's list untouched.
 */
package app.audio.filter;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import java.util.ArrayList;
import java.util.List;

public class CopyFilter extends ListFilter {

    public CopyFilter(AudioItemSet set) {
        super(set);
    }

    @Override
    public List<AudioItem> filter(List<AudioItem> list) {
        return new ArrayList<>(list);
    }
}
