/*
 * Groups audio items by album into AudioItemSet entries and counts the items in each album; the
 * list comes back in HashMap order.
 */
package audio.group;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumSorter extends AudioGrouper {
    @Override
    public List<AudioItemSet> group(List<AudioItem> audioItemList) {
        AudioItemSet item;
        HashMap<String, AudioItemSet> map = new HashMap<>();
        for (AudioItem audioItem : audioItemList) {
            item = map.get(audioItem.album);
            if (item == null) {
                item = new AudioItemSet();
                item.id = -2;
                item.name = audioItem.album;
                // path holds the artist of the first item seen for that album, not a folder.
                item.path = audioItem.artist;
                map.put(audioItem.album, item);
            }
            // With albums A, A, B this yields two sets, counted 2 and 1.
            item.count++;
            // albumId ends as the largest albumId among the group's items.
            if (item.albumId < audioItem.albumId) {
                item.albumId = audioItem.albumId;
            }
        }
        return new ArrayList<>(map.values());
    }
}
