/*
 * Orders items by title in reverse string order before the direction flag applies, and reports
 * SORT_TYPE_NAME.
 */
package app.audio.sort;

import com.prisario.mix.data.AudioItem;

public class NameComparator extends SortComparator {

    public NameComparator(boolean ascending) {
        super(ascending);
    }

    @Override
    public int compareItems(AudioItem audio1, AudioItem audio2) {
        return audio2.title.compareTo(audio1.title);
    }

    @Override
    public int sortType() {
        return SORT_TYPE_NAME;
    }
}
