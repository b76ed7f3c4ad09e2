/*
 * Abstract strategy that turns a list of audio items into AudioItemSet groups.
 */
package audio.group;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import java.util.List;

public abstract class AudioGrouper {
    public abstract List<AudioItemSet> group(List<AudioItem> audioItemList);
}
