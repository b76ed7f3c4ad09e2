/*
 * Orders items by modification time, newest first before the direction flag applies, and reports
 * SORT_TYPE_MODIFY.
 */
package app.audio.sort;

import com.prisario.mix.data.AudioItem;

public class ModifiedTimeComparator extends NameComparator {

    public ModifiedTimeComparator(boolean ascending) {
        super(ascending);
    }

    @Override
    public int compareItems(AudioItem audio1, AudioItem audio2) {
        // The long difference is reduced to its sign so that it fits an int. For example, times
        // 500 and 200 give -300 and so -1, which puts the newer item first.
        long time = audio2.dateModified - audio1.dateModified;
        if (time > 0) {
            return 1;
        } else if (time < 0) {
            return -1;
        }
        // Equal times fall back to the reversed title comparison used by NameComparator.
        return audio2.title.compareTo(audio1.title);
    }

    @Override
    public int sortType() {
        return SORT_TYPE_MODIFY;
    }
}
