/*
 * Tells RecyclerView's DiffUtil how two AudioItem list snapshots differ, so an adapter can apply
 * only the needed insert, remove and change updates. Item identity is object identity, while
 * content sameness goes through StringUtils.equalsSafe.
 */
package ui.adapter;

import androidx.recyclerview.widget.DiffUtil;

import com.prisario.mix.data.AudioItem;

import app.base.StringUtils;

import java.util.List;

public class AudioItemDiffCallback extends DiffUtil.Callback {

    public final List<AudioItem> oldItems;
    public final List<AudioItem> newItems;

    public AudioItemDiffCallback(List<AudioItem> oldItems, List<AudioItem> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        AudioItem oldItem = oldItems.get(oldItemPosition);
        AudioItem newItem = newItems.get(newItemPosition);
        return StringUtils.equalsSafe(oldItem, newItem);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        AudioItem oldItem = oldItems.get(oldItemPosition);
        AudioItem newItem = newItems.get(newItemPosition);
        // Reference comparison means an equal but separately created AudioItem counts as a
        // different item, so DiffUtil reports a removal and an insertion rather than a change.
        return oldItem == newItem;
    }
}
