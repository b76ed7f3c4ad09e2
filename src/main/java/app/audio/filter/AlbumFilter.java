/*
 * Keeps the items whose artist field equals the set's name, copying matches into a new list in
 * input order; a null set name throws, while an item with a null artist simply fails to match.
 */
package app.audio.filter;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import java.util.ArrayList;
import java.util.List;

public class AlbumFilter extends ListFilter {

    public AlbumFilter(AudioItemSet set) {
        super(set);
    }

    @Override
    public List<AudioItem> filter(List<AudioItem> list) {
        List<AudioItem> newList = new ArrayList<>();
        for (AudioItem item : list) {
            if (set.name.equals(item.artist)) {
                newList.add(item);
            }
        }
        return newList;
    }

}
