/*
 * A floating action button tied to a RecyclerView's scrolling, with an allowShown switch that
 * blocks setup, attachment and showing while false. Attaching wraps an idle-state listener in the
 * library's ScrollListener. When scrolling stops, the button shows at once if the list can scroll
 * further down; at the list's end it shows 3 s later. show and hide both cancel that pending
 * delayed show, and show posts showRunnable only while a list is attached.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.libfloatingbutton.FloatingActionButton;

import app.mix.ui.AudioListClickListener;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * 自定义的FloatingActionButton
 */
public class CustomFloatingActionButton extends FloatingActionButton {

    public static final int DEFAULT_STATE;

    public RecyclerView recyclerView;
    /**
     * Posted 3 s after scrolling stops at the list's end; it calls show().
     */
    public final Runnable delayedShowRunnable = this::show;

    private RecyclerView.OnScrollListener attachedScrollListener;

    static {
        DEFAULT_STATE = 0;
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWithRecyclerView(RecyclerView recyclerView) {
        if (!allowShown)
            return;
        setImageResource(R.drawable.vector_menu_queue);
        attachToRecyclerView(recyclerView);
        setOnClickListener(new AudioListClickListener(this));
    }

    public boolean allowShown = true;

    @Override
    public void show() {
        if (!allowShown)
            return;
        removeCallbacks(delayedShowRunnable);
        if (recyclerView != null) {
            // Pending show and hide posts are cleared first, so only the latest request runs.
            removeCallbacks(showRunnable);
            removeCallbacks(hideRunnable);
            post(showRunnable);
        }
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (!allowShown)
            return;
        // Clears the old list's single listener slot and removes the wrapped listener, so the old
        // list no longer drives this button.
        if (this.recyclerView != null) {
            this.recyclerView.setOnScrollListener(null);
            if (attachedScrollListener != null)
                this.recyclerView.removeOnScrollListener(attachedScrollListener);
        }
        attachedScrollListener = null;
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (recyclerView.canScrollVertically(1))
                            show();
                        else
                            postDelayed(delayedShowRunnable, 3000L);
                    }
                }
            };
            FloatingActionButton.ScrollListener scrollListener = new FloatingActionButton.ScrollListener();
            scrollListener.visibilityListener = null;
            scrollListener.wrappedListener = listener;
            scrollListener.itemIndex = elevation;
            attachedScrollListener = scrollListener;
            recyclerView.addOnScrollListener(scrollListener);
            show();
        } else {
            // Attaching null hides the button with animation.
            hide(true);
        }
    }

    public void setAllowShown(boolean allowShown) {
        this.allowShown = allowShown;
        // When re-enabled, the button shows only if a list is attached.
        if (!allowShown)
            hide(true);
        else if (recyclerView != null)
            show();
        // Disabling also stops clicks while the button is hidden.
        setEnabled(allowShown);
    }

    @Override
    public void hide(boolean animate) {
        removeCallbacks(delayedShowRunnable);
        super.hide(animate);
    }

}
