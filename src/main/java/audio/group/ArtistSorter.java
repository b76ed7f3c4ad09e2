package audio.group;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.base.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Groups by folder, which ExportTask sets to the export directory. The result comes in HashMap
 * order, and albumId is not tracked.
 */
public class ArtistSorter extends AudioGrouper {
    @Override
    public List<AudioItemSet> group(List<AudioItem> audioItemList) {
        AudioItemSet item;
        HashMap<String, AudioItemSet> map = new HashMap<>();
        for (AudioItem audioItem : audioItemList) {
            item = map.get(audioItem.folder);
            if (item == null) {
                item = new AudioItemSet();
                item.id = -4;
                // The display name is the last path segment with any extension removed.
                item.name = FileUtils.getFileNameWithoutExtension(audioItem.folder);
                item.path = audioItem.folder;
                map.put(audioItem.folder, item);
            }
            item.count++;
        }
        return new ArrayList<>(map.values());
    }
}
