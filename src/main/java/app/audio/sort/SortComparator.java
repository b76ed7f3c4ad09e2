/*
 * Wraps a comparison of items on one field in a Comparator whose direction comes from the
 * ascending flag, and builds the right subclass from a sort-type code.
 */
package app.audio.sort;

import com.prisario.mix.data.AudioItem;

import java.util.Comparator;

public abstract class SortComparator implements Comparator {

    public boolean ascending;

    public static final int SORT_TYPE_NAME = 0;
    public static final int SORT_TYPE_CREATE = 1;
    public static final int SORT_TYPE_MODIFY = 2;

    public abstract int compareItems(AudioItem audio1, AudioItem audio2);

    public abstract int sortType();

    public SortComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Object o1, Object o2) {
        int result = compareItems((AudioItem) o1, (AudioItem) o2);
        // A false flag negates the subclass result: with NameComparator, titles "a" and "b" give a
        // positive value, so "b" comes first when ascending is true and "a" when it is false.
        return ascending ? result : -result;
    }

    /**
     * Any code other than SORT_TYPE_MODIFY or SORT_TYPE_CREATE yields a NameComparator.
     */
    public static SortComparator create(int sortType, boolean ascending) {
        if (sortType == SORT_TYPE_MODIFY) {
            return new ModifiedTimeComparator(ascending);
        } else if (sortType == SORT_TYPE_CREATE) {
            return new CountComparator(ascending);
        } else {
            return new NameComparator(ascending);
        }
    }
}
