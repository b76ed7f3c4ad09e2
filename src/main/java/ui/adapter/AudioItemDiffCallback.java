package ui.adapter;

import c.u.c.k;

import com.prisario.mix.data.AudioItem;

import app.base.StringUtils;

import java.util.List;

/**
 * Compares an old list and a new list of items, position by position.
 */
public class AudioItemDiffCallback extends k.b_2 {

    public final List<AudioItem> oldItems;
    public final List<AudioItem> newItems;

    public AudioItemDiffCallback(List<AudioItem> oldItems, List<AudioItem> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public boolean a(int oldItemPosition, int newItemPosition) {
        AudioItem oldItem = oldItems.get(oldItemPosition);
        AudioItem newItem = newItems.get(newItemPosition);
        return StringUtils.equalsSafe(oldItem, newItem);
    }

    @Override
    public boolean b(int oldItemPosition, int newItemPosition) {
        AudioItem oldItem = oldItems.get(oldItemPosition);
        AudioItem newItem = newItems.get(newItemPosition);
        return oldItem == newItem;
    }
}
