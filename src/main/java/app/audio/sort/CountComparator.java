/*
 * Orders items by length, longer first before the direction flag applies: lengths 100 and 40 give
 * 40 - 100 = -60, so the 100 item comes first.
 */
package app.audio.sort;

import com.prisario.mix.data.AudioItem;

public class CountComparator extends SortComparator {

    public CountComparator(boolean ascending) {
        super(ascending);
    }

    @Override
    public int compareItems(AudioItem audio1, AudioItem audio2) {
        return audio2.length - audio1.length;
    }

    @Override
    public int sortType() {
        return SORT_TYPE_CREATE;
    }
}
