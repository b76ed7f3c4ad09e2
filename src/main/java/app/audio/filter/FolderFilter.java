package app.audio.filter;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps items whose folder equals the set path; a null set path throws.
 */
public class FolderFilter extends ListFilter {

    public FolderFilter(AudioItemSet set) {
        super(set);
    }

    @Override
    public List<AudioItem> filter(List<AudioItem> list) {
        List<AudioItem> newList = new ArrayList<>();
        for (AudioItem item : list) {
            if (set.path.equals(item.folder)) {
                newList.add(item);
            }
        }
        return newList;
    }
}
