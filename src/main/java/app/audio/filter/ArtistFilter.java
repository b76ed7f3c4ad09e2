/*
 * Keeps the items whose album field equals the set's name, collecting matches into a fresh list in
 * input order; an item with a null album never matches, but a null set name throws.
 */
package app.audio.filter;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import java.util.ArrayList;
import java.util.List;

public class ArtistFilter extends ListFilter {

    public ArtistFilter(AudioItemSet set) {
        super(set);
    }

    @Override
    public List<AudioItem> filter(List<AudioItem> list) {
        List<AudioItem> newList = new ArrayList<>();
        for (AudioItem item : list) {
            if (set.name.equals(item.album)) {
                newList.add(item);
            }
        }
        return newList;
    }
}
