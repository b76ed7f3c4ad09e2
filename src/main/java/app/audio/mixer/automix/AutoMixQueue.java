/*
 * Keeps the auto-mix playlist as three lists: the full source set, a working pool that items are
 * drawn from, and a look-ahead of at most two upcoming items. Items move from remaining into
 * upcoming and then out to the caller. When the pool runs dry it is refilled from sources, so the
 * playlist loops. Each change to upcoming sends a queue-diff action through the owning mixer's
 * callback list, so the listener must be an AutoMixer.
 */
package app.audio.mixer.automix;

import com.prisario.mix.data.AudioItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class AutoMixQueue {
    public final List<AudioItem> sources;
    public final List<AudioItem> remaining;
    public final List<AudioItem> upcoming;
    public final Listener listener;
    public final Random random;
    public boolean shuffle;

    public AutoMixQueue(Listener listener) {
        this.listener = listener;
        this.sources = new LinkedList();
        this.remaining = new LinkedList();
        this.upcoming = new ArrayList(2);
        this.random = new Random();
    }

    public interface Listener {
    }

    public boolean refillUpcoming() {
        int beforeCount = this.upcoming.size();
        // Tops the look-ahead up to two items. With no sources the poll returns null and the loop
        // stops early.
        while (this.upcoming.size() < 2) {
            if (this.remaining.isEmpty()) {
                this.remaining.addAll(this.sources);
            }

            AudioItem next = pollFrom(this.remaining);
            if (next == null) {
                break;
            }

            this.upcoming.add(next);
        }

        boolean changed = beforeCount != this.upcoming.size();
        if (changed) {
            dispatchQueueDiff();
        }
        return changed;
    }

    public final AudioItem pollFrom(List<AudioItem> source) {
        int size = source.size();
        if (size == 0) {
            if (source == this.remaining && !this.sources.isEmpty()) {
                source.addAll(this.sources);
                size = source.size();
            } else {
                return null;
            }
        }

        // With shuffle on, any index is picked at random. Otherwise, or when only one item is
        // left, the head is taken: for example, an unshuffled list of size 3 gives index 0.
        int index = this.shuffle && size != 1
                ? this.random.nextInt(size)
                : 0;
        return source.remove(index);
    }

    public AudioItem nextItem(boolean pendingRefill) {
        AudioItem item = pollFrom(this.upcoming);
        boolean fromUpcoming = item != null;

        if (item == null) {
            item = pollFrom(this.remaining);
        }

        if (pendingRefill) {
            boolean refilled = refillUpcoming();
            // An item left upcoming but the refill added nothing, so the list still shrank and the
            // diff is sent here instead.
            if (!refilled && fromUpcoming) {
                dispatchQueueDiff();
            }
        }

        return item;
    }

    public void dispatchQueueDiff() {
        ((AutoMixer) this.listener).actions.dispatch(new QueueDiffAction(this.upcoming));
    }
}
