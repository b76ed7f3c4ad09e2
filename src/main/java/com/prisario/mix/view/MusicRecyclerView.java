/*
 * A RecyclerView that turns off change animations on its item animator in both constructors. Items
 * updated through notifyItemChanged are then rebound in place instead of cross-faded between old
 * and new views.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

public class MusicRecyclerView extends RecyclerView {
    public MusicRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ItemAnimator itemAnimator = getItemAnimator();
        // The check skips any animator that is not a SimpleItemAnimator, since only that class
        // offers this setting.
        if (itemAnimator instanceof SimpleItemAnimator) {
            SimpleItemAnimator animator = (SimpleItemAnimator) itemAnimator;
            animator.setSupportsChangeAnimations(false); //不使用change动画
        }
    }

    public MusicRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ItemAnimator itemAnimator = getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            SimpleItemAnimator animator = (SimpleItemAnimator) itemAnimator;
            animator.setSupportsChangeAnimations(false);
        }
    }
}
