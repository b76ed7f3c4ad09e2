/*
 * Keeps the items stored under the set's path or under the path that DefaultNames.pathMap maps it
 * to, in input order. When the map is empty or has no entry, only the set's own path matches; a
 * null set path throws.
 */
package app.audio.filter;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.config.DefaultNames;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchFilter extends ListFilter {

    public SearchFilter(AudioItemSet set) {
        super(set);
    }

    @Override
    public List<AudioItem> filter(List<AudioItem> list) {
        //获取重定向目标
        Map<String, String> pathMap = DefaultNames.pathMap;
        String pathLink = !pathMap.isEmpty() ? pathMap.get(set.path) : null;
        List<AudioItem> newList = new ArrayList<>();
        for (AudioItem item : list) {
            if (set.path.equals(item.folder) ||
                    (pathLink != null && pathLink.equals(item.folder))) {
                newList.add(item);
            }
        }
        return newList;
    }

}
