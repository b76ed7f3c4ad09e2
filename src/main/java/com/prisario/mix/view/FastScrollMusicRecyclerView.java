/*
 * RecyclerView with a fast-scroll bar whose popup uses the default bold typeface. Both
 * constructors also turn off change animations on the default item animator, so updated rows
 * redraw in place.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class FastScrollMusicRecyclerView extends FastScrollRecyclerView {
    public FastScrollMusicRecyclerView(Context context,
                                       @Nullable AttributeSet attrs) {
        super(context, attrs);
        setPopUpTypeface(Typeface.DEFAULT_BOLD);
        // 禁用默认的item更新动画
        RecyclerView.ItemAnimator animator = getItemAnimator();
        // Only a SimpleItemAnimator is changed; a null or different animator fails the check
        // and is left as is.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Same setup as the two-argument constructor, with the style attribute passed through to the
     * superclass.
     */
    public FastScrollMusicRecyclerView(Context context,
                                       @Nullable AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
        setPopUpTypeface(Typeface.DEFAULT_BOLD);
        // 禁用默认的item更新动画
        RecyclerView.ItemAnimator animator = getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }
}
