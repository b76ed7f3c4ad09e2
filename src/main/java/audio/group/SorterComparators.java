/*
 * Orders AudioItemSet groups by name with String.compareTo, so case matters; the stateless static
 * instance can be reused.
 */
package audio.group;

import com.prisario.mix.data.AudioItemSet;

import java.util.Comparator;

public final class SorterComparators implements Comparator<AudioItemSet> {
    public static final SorterComparators instance = new SorterComparators();

    @Override
    public final int compare(AudioItemSet o1, AudioItemSet o2) {
        return o1.name.compareTo(o2.name);
    }
}
