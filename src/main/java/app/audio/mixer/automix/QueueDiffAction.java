/*
 * Rebuilds the auto-mixer screen's list adapter from a new queue: the header row, then the given
 * items, then the footer row. A RecyclerView DiffUtil result between the old and new lists drives
 * the row updates. The diff is computed before the adapter's list is replaced, because it needs
 * both versions. The target must be the auto-mixer activity.
 */
package app.audio.mixer.automix;

import android.util.Log;

import androidx.recyclerview.widget.DiffUtil;

import com.prisario.mix.activity.ActivityAutoMixer;

import app.audio.system.CallbackList;
import app.base.Logger;

import ui.adapter.AudioItemDiffCallback;
import ui.adapter.AutoMixerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class QueueDiffAction implements CallbackList.Action {
    public final List items;

    public QueueDiffAction(List items) {
        this.items = items;
    }

    @Override
    public final void accept(Object target) {
        List items = this.items;
        ActivityAutoMixer mixer = (ActivityAutoMixer) (SleepListener) target;

        if (Logger.enabled) {
            Log.e("AudioMixQueue", new StringBuilder("onMixWaitingQueueChanged :").append(items.size()).toString());
        }

        AutoMixerAdapter adapter = mixer.adapter;

        // Capacity is the item count plus two, for the header and footer rows.
        ArrayList newData = new ArrayList(items.size() + 2);
        newData.add(adapter.headerItem);
        newData.addAll(items);
        newData.add(adapter.footerItem);

        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new AudioItemDiffCallback(adapter.items, newData));
        adapter.items.clear();
        adapter.items.addAll(newData);

        diffResult.dispatchUpdatesTo(adapter);
    }
}
