/*
 * Image view that flips its selected state on each click and reports it to one listener. Every
 * setSelected call, including the one a click makes, notifies the listener with changed false. A
 * click then notifies it again with changed true, so one click gives two callbacks with the same
 * selected value.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class SelectBox extends AppCompatImageView implements View.OnClickListener {

    public OnSelectChangedListener selectListener;

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public OnSelectChangedListener getOnSelectChangedListener() {
        return selectListener;
    }

    @Override
    public void onClick(View v) {
        setSelected(!isSelected());
        if (selectListener != null) {
            // This runs after setSelected has already notified the listener, so changed being true
            // marks the callback that came from a user click.
            selectListener.onBoostChanged(this, true, isSelected());
        }
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.selectListener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selectListener != null) {
            selectListener.onBoostChanged(this, false, isSelected());
        }
    }

    public interface OnSelectChangedListener {
        void onBoostChanged(SelectBox selectBox, boolean changed, boolean selected);
    }

}
