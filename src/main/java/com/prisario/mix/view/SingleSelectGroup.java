/*
 * Linear layout that treats its TextView children, subclasses included, as a radio-style group. A
 * click on an unselected item, or a call to setSelected, selects the item with that view id and
 * unselects every other item, then tells the listener. The listener's select flag is true for
 * clicks and false for setSelected. Items are collected after inflation, so only TextViews present
 * in the inflated layout take part.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectGroup extends LinearLayout implements View.OnClickListener {

    public final List<View> items = new ArrayList<>();
    public int selectedId = -1;
    public OnSingleSelectListener listener;

    public SingleSelectGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Clearing first keeps a repeated callback from registering the same children twice.
        items.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                child.setOnClickListener(this);
                items.add(child);
            }
        }
    }

    public final void selectById(int itemId, boolean select) {
        // Selecting the current id again does nothing. If no item has itemId, every item still
        // ends up unselected, but newSelectedId keeps the old id and the method returns without
        // changing selectedId or calling the listener.
        if (this.selectedId != itemId) {
            int newSelectedId = this.selectedId;
            for (View item : items) {
                item.setSelected(item.getId() == itemId);
                if (item.isSelected()) {
                    newSelectedId = itemId;
                }
            }
            if (this.selectedId == newSelectedId) {
                return;
            }
            this.selectedId = itemId;
            if (listener != null) {
                listener.onItemSelected(this, itemId, select);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Clicks on the selected item are ignored, so tapping it cannot clear the group.
        if (!v.isSelected()) {
            int id = v.getId();
            selectById(id, true);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        for (View item : items) {
            item.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    public void setOnSingleSelectListener(OnSingleSelectListener listener) {
        this.listener = listener;
    }

    public void setSelected(int id) {
        selectById(id, false);
    }

    public interface OnSingleSelectListener {

        void onItemSelected(SingleSelectGroup group, int id, boolean select);

    }

}
