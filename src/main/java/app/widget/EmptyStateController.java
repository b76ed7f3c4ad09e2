/*
 * Swaps a RecyclerView with a placeholder inflated from a ViewStub and drives a loading
 * ProgressBar found in the list's parent. setLoading(true) shows the bar only after 1000 ms, while
 * setLoading(false) cancels a pending show and hides it, so short loads never flash the spinner.
 * showEmpty inflates the stub once, configuring its button from showEmptyButton and
 * emptyButtonListener as they are at that moment, then posts the visibility swap; hideEmpty posts
 * the reverse swap only after the placeholder exists.
 */
package app.widget;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.base.MainHandler;
import app.privacy.AndroidUtils;

import music.mixer.audio.effect.dj.mixer.R;

public class EmptyStateController {

    public RecyclerView recyclerView;
    public View emptyView;
    public ViewStub emptyStub;
    public boolean showEmptyButton;
    public View.OnClickListener emptyButtonListener;

    public final Runnable showProgressRunnable = new Runnable() {
        @Override public void run() {
            ProgressBar bar = progressBar;
            if (bar != null){
                bar.setVisibility(View.VISIBLE);
            }
        }
    };
    public ProgressBar progressBar;

    public void setLoading(boolean isLoading){
        if(progressBar != null){
            // Removing first means repeated true calls restart the delay instead of stacking, and
            // a false call cancels a show not yet run.
            MainHandler.getInstance().handler.removeCallbacks(showProgressRunnable);
            if (isLoading) {
                MainHandler.getInstance().handler.postDelayed(showProgressRunnable, 1000);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public EmptyStateController(RecyclerView recyclerView, ViewStub emptyStub) {
        this.recyclerView = recyclerView;
        this.emptyStub = emptyStub;
        // If the list has no parent yet or the parent lacks loading_progress_bar, progressBar
        // stays null and setLoading does nothing.
        View parent = (View) recyclerView.getParent();
        if (parent != null){
            progressBar = parent.findViewById(R.id.loading_progress_bar);
            if(progressBar != null){
                Drawable progressDrawable = progressBar.getIndeterminateDrawable();
                if(progressDrawable != null){
                    DrawableCompat.setTintMode(progressDrawable, PorterDuff.Mode.SRC_ATOP);
                    // SRC_ATOP with a single opaque white tint turns the indeterminate spinner
                    // white in every state.
                    DrawableCompat.setTintList(progressDrawable, ColorStateList.valueOf(0xFFFFFFFF));
                }
            }
        }
    }

    public void showEmpty() {
        if (emptyView == null) {
            // A ViewStub inflates only once, so the view is kept; button options must be set
            // before the first showEmpty to take effect.
            emptyView = emptyStub.inflate();
            final TextView emptyButton = emptyView.findViewById(R.id.empty_button);
            if(showEmptyButton){
                emptyButton.setVisibility(View.VISIBLE);
                Drawable bgDrawable = AndroidUtils.createStrokedBackground(AndroidUtils.dpToPx(emptyButton.getContext(), 2.0F), AndroidUtils.dpToPx(emptyButton.getContext(), 1.0F), 0xffffffff, 0x26FFFFFF);
                emptyButton.setBackground(bgDrawable);
                if (emptyButtonListener != null) {
                    emptyButton.setOnClickListener(emptyButtonListener);
                }
            }else{
                emptyButton.setVisibility(View.GONE);
            }

        }
        // Both swaps are posted to the same view, so they run in call order and the last of
        // showEmpty or hideEmpty wins.
        recyclerView.post(new Runnable() {
            @Override public void run() {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }

    public void hideEmpty() {
        if (emptyView != null) {
            // Before any showEmpty nothing is inflated, so the list keeps its current visibility.
            recyclerView.post(new Runnable() {
                @Override public void run() {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
