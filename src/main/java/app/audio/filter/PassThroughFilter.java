/*
 * Returns the input list itself, so the inherited filterAndSort sorts the caller's list in place;
 * create picks this filter for id -6.
 */
package app.audio.filter;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import java.util.List;

public class PassThroughFilter extends ListFilter {
    public PassThroughFilter(AudioItemSet set) {
        super(set);
    }

    @Override
    public List<AudioItem> filter(List<AudioItem> list) {
        return list;
    }
}
