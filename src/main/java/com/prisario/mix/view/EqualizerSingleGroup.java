/*
 * Turns each TextView nested anywhere inside this layout into one option of a single-choice group
 * that can also be cleared. After inflation the views are gathered depth-first into childViews,
 * and that order defines each option's index. User clicks update the selection and notify the
 * listener, while setSelectIndex changes it without notifying.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EqualizerSingleGroup extends LinearLayout implements View.OnClickListener {

    public interface OnSingleSelectListener {
        void onSingleSelect(ViewGroup viewGroup, View view, int index);
    }

    public final List<View> childViews = new ArrayList<>();
    public OnSingleSelectListener selectListener;
    public int selectedIndex = -1;

    public EqualizerSingleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void collectChildViews(ViewGroup viewGroup) {
        for (int size = viewGroup.getChildCount(), i = 0; i < size; i++) {
            View view = viewGroup.getChildAt(i);
            // Nested groups are searched recursively; leaves that are not TextViews or their
            // subclasses are ignored and get no click listener.
            if (view instanceof ViewGroup) collectChildViews((ViewGroup) view);
            else if (view instanceof TextView) {
                view.setOnClickListener(this);
                childViews.add(view);
            }
        }
    }

    public List<View> getChildViews() {
        return childViews;
    }

    @Override
    public void onClick(View v) {
        // Clicking the already selected option clears the selection and reports index -1.
        if (v.isSelected()) {
            v.setSelected(false);
            selectedIndex = -1;
        } else {
            for (int i = 0; i < childViews.size(); i++) {
                View view = childViews.get(i);
                // Exactly one option ends up selected, and its position in childViews becomes the
                // index.
                view.setSelected(view == v);
                if (view.isSelected()) {
                    selectedIndex = i;
                }
            }
        }
        if (selectListener != null) {
            selectListener.onSingleSelect(this, v, selectedIndex);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Clearing first keeps a repeated call from adding each option twice.
        childViews.clear();
        collectChildViews(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < childViews.size(); i++) {
            View view = childViews.get(i);
            view.setEnabled(enabled);
        }
    }

    public void setOnSingleSelectListener(OnSingleSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setSelectIndex(int selectIndex) {
        // An index outside the list, such as -1, deselects every option; the listener is not
        // called in any case.
        if (selectedIndex == selectIndex) {
            return;
        }
        selectedIndex = selectIndex;
        for (int i = 0; i < childViews.size(); i++) {
            View view = childViews.get(i);
            view.setSelected(selectIndex == i);
        }
    }
}
