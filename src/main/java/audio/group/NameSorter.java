/*
 * Groups audio items by artist into AudioItemSet entries with id -3 and counts the items per
 * artist; path is left unset, and the result is in HashMap order.
 */
package audio.group;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NameSorter extends AudioGrouper {
    @Override
    public List<AudioItemSet> group(List<AudioItem> audioItemList) {
        AudioItemSet fileItem;
        HashMap<String, AudioItemSet> map = new HashMap<>();
        for (AudioItem audioItem : audioItemList) {
            fileItem = map.get(audioItem.artist);
            if (fileItem == null) {
                fileItem = new AudioItemSet();
                fileItem.id = -3;
                fileItem.name = audioItem.artist;
                // Keyed by name, which equals audioItem.artist, so a null artist forms its own
                // group because HashMap allows a null key.
                map.put(fileItem.name, fileItem);
            }
            fileItem.count++;
            // albumId ends as the largest albumId among the group's items.
            if (fileItem.albumId < audioItem.albumId) {
                fileItem.albumId = audioItem.albumId;
            }
        }
        return new ArrayList<>(map.values());
    }
}
