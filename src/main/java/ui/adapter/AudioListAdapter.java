/*
 * Binds AudioItem rows for the audio library list and drives each row's state: deck masks, the
 * theme-coloured text of the active deck's track, the queue icon and the selection tick. A full
 * bind fills album art, highlighted title and artist and the duration, then calls updateState;
 * refreshPlayingState later re-runs only updateState through the "updateState" payload. A tap
 * either toggles selection while the SelectionBar is showing, adds the item to or removes it from
 * the shared PlayQueue, or goes to the listener; a long press starts selection mode and builds the
 * bar's view on first use. The mode taken from ActivityAudioLibrary's requestCode switches off
 * deck, queue and menu controls for selection requests.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;

import app.base.DateUtils;
import app.base.ResUtils;
import app.base.StringUtils;
import app.base.ToastUtils;
import d.f.b.callback.ItemClickListener;
import app.audio.library.ActionClickListener;
import app.audio.library.EmptyTouchListener;
import app.audio.library.SelectionBar;
import app.core.mix.library.MusicLibrary;
import app.playlist.task.PlayQueue;
import app.playlist.task.PlaylistManager;
import app.audio.mixer.stream.AudioEngine;
import app.util.AppUtils;
import app.privacy.AndroidUtils;

import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class AudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final LayoutInflater inflater;
    public final int themeColor;
    /**
     * Shared play queue from MusicLibrary; updateState reads its items, and the album and queue
     * icons add to or remove from it.
     */
    public final PlayQueue queueManager;
    /**
     * Request code copied from ActivityAudioLibrary in the constructor and left 0 for other hosts;
     * it is checked with ActivityAudioLibrary.isSelectionRequest and against 10003 and 10004 to
     * switch behaviour.
     */
    public int mode;
    public java.util.List<AudioItem> items;
    public BaseActivity activity;
    /**
     * Search text passed to AppUtils.highlightText for title and artist; a change shows only after
     * the rows are bound again.
     */
    public String keyword;
    /**
     * May be null; every selection branch checks it first, so without it long presses do nothing
     * and no tick is ever shown.
     */
    public SelectionBar selectionManager;
    public ItemClickListener<AudioItem> listener;

    public final class AudioItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        public final ImageView albumView;
        public final TextView titleView;
        public final TextView artistView;
        public final TextView descView;
        public final ImageView maskA;
        public final ImageView maskB;
        public final ImageView menuView;
        public final ImageView queueIcon;
        public final ImageView selectIcon;
        public AudioItem item;

        public AudioItemHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            maskA = itemView.findViewById(R.id.music_item_mask_a);
            maskB = itemView.findViewById(R.id.music_item_mask_b);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            descView = itemView.findViewById(R.id.music_item_des);
            queueIcon = itemView.findViewById(R.id.music_item_image_queue);
            selectIcon = itemView.findViewById(R.id.music_item_image_select);
            // For selection requests only the whole row reacts to taps; the album, queue and menu
            // views get no listeners and the menu is hidden.
            if (!ActivityAudioLibrary.isSelectionRequest(mode)) {
                albumView.setOnClickListener(this);
                queueIcon.setOnClickListener(this);
                menuView.setOnClickListener(this);
            } else {
                menuView.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Recomputes every state-dependent view from the current item, so it must run after item
         * is set and again whenever the decks, the queue or the selection change.
         */
        public void updateState() {
            // Colours are reset first because holders are recycled; otherwise a row could keep the
            // theme colour from a previously bound active track.
            titleView.setTextColor(0xffffffff);
            artistView.setTextColor(0xb3ffffff);
            boolean isPlaying = false;
            if (!ActivityAudioLibrary.isSelectionRequest(mode)) {
                // Each mask shows when this item equals the one loaded on channel 0 or channel 1
                // of the AudioEngine.
                ToastUtils.setGone(maskA, !StringUtils.equalsSafe(item, AudioEngine.getInstance().getChannel(0)
                        .audioItem));
                ToastUtils.setGone(maskB, !StringUtils.equalsSafe(item, AudioEngine.getInstance().getChannel(1)
                        .audioItem));
                // Only the deck the activity reports as current colours the text: an item on
                // channel 1 while getPlayerIndex returns 0 shows maskB but keeps white text.
                int index = activity.getPlayerIndex();
                if (index == 0 && ToastUtils.isVisible(maskA) ||
                        index == 1 && ToastUtils.isVisible(maskB)) {
                    titleView.setTextColor(themeColor);
                    artistView.setTextColor(themeColor);
                }
            } else {
                maskA.setVisibility(View.GONE);
                maskB.setVisibility(View.GONE);
            }

            boolean isSelected = false;
            // Mode 10003 never shows selection ticks, matching onLongClick, which never starts
            // selection in that mode.
            if ((mode != 10003) && selectionManager != null) {
                isSelected = selectionManager.isSelected(item);
            }
            ToastUtils.setGone(selectIcon, !isSelected);

            if (!ActivityAudioLibrary.isSelectionRequest(mode)) {
                // A queued item hides its album art (invisible, so the space is kept) and shows
                // the queue icon instead; in selection requests isPlaying stays false, so the art
                // always shows.
                isPlaying = queueManager.items.contains(item);
            }
            ToastUtils.setInvisible(albumView, isPlaying);
            ToastUtils.setGone(queueIcon, !isPlaying);
        }

        @Override
        public void onClick(View v) {
            // While selection is showing, any tap except on the menu toggles the item in
            // selectedItems and refreshes only this row, skipping the usual actions.
            if (v != menuView && selectionManager != null && selectionManager.isShowing()) {
                if (selectionManager.isSelected(item)) {
                    selectionManager.selectedItems.remove(item);
                    selectionManager.updateTitle();
                } else {
                    selectionManager.selectedItems.add(item);
                    selectionManager.updateTitle();
                }
                updateState();
                return;
            }

            if (v == albumView) {
                // addItems returns how many items were added; a toast reports the result either
                // way, but the row is refreshed only when at least one was added.
                int added = queueManager.addItems(AndroidUtils.singletonList(item));
                ToastUtils.showToast(albumView.getContext(), 0,
                        PlaylistManager.getResultMessage(albumView.getContext(), -8, added));
                if (added > 0) {
                    updateState();
                }
            } else if (v == queueIcon) {
                // The row is refreshed only when the queue reports that the item was removed.
                boolean removed = queueManager.removeItem(item);
                if (removed) {
                    updateState();
                }
            } else if (listener != null) {
                // Any other view, the row itself or the menu, goes to the listener together with
                // the current adapter position.
                listener.onItemClick(item, v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Starts selection mode with this item already selected; if selection is showing, the
            // long press does nothing, and it returns true in every case so no click follows.
            if ((mode != 10003) && selectionManager != null) {
                if (!selectionManager.isShowing()) {
                    selectionManager.selectedItems.add(item);
                    selectionManager.updateTitle();
                    SelectionBar bar = selectionManager;
                    int requestCode = mode;
                    // Read after the item is added but before the bar view is made visible, so it
                    // decides whether the listener hears that selection mode has just started.
                    boolean wasHidden = !bar.isShowing();
                    // the selection view is looked up or created on first use
                    if (bar.anchorView == null
                            && (bar.anchorView = bar.container.findViewById(R.id.audio_selection_view)) == null) {
                        View selectionView = bar.anchorView = bar.activity.getLayoutInflater()
                                .inflate(R.layout.layout_audio_selection_view, null);
                        AppUtils.applyThemeColor(bar.activity, selectionView);
                        bar.container.addView(bar.anchorView, new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                        bar.anchorView.setOnTouchListener(EmptyTouchListener.instance);
                        BaseActivity barActivity = bar.activity;
                        // Status-bar spacing is applied only for a BaseDJMusicActivity that is not
                        // full screen; other hosts, and full-screen ones, keep the spacer as
                        // inflated.
                        if (barActivity instanceof BaseDJMusicActivity
                                && !((BaseDJMusicActivity) barActivity).isFullScreen()) {
                            ResUtils.fitStatusBarHeight(bar.anchorView.findViewById(R.id.selection_status_bar_space));
                        }
                        // The toolbar is resolved only when the view is inflated here; a view
                        // found already in the container relies on bar.toolbar having been set on
                        // an earlier pass.
                        bar.toolbar = bar.anchorView.findViewById(R.id.selection_toolbar);
                        bar.toolbar.setNavigationOnClickListener(new ActionClickListener(bar));
                        bar.toolbar.setOnMenuItemClickListener(bar);
                    }
                    // Request 10004 shows only Save; every other mode hides Save and shows Delete,
                    // Add to list and Add to queue.
                    if (requestCode == 10004) {
                        bar.toolbar.getMenu().findItem(R.id.menu_save).setVisible(true);
                        bar.toolbar.getMenu().findItem(R.id.menu_add_to_list).setVisible(false);
                        bar.toolbar.getMenu().findItem(R.id.menu_add_to_queue).setVisible(false);
                        bar.toolbar.getMenu().findItem(R.id.menu_delete).setVisible(false);
                    } else {
                        bar.toolbar.getMenu().findItem(R.id.menu_save).setVisible(false);
                        bar.toolbar.getMenu().findItem(R.id.menu_delete).setVisible(true);
                        bar.toolbar.getMenu().findItem(R.id.menu_add_to_list).setVisible(true);
                        bar.toolbar.getMenu().findItem(R.id.menu_add_to_queue).setVisible(true);
                    }
                    // A reused bar view may have been hidden by an earlier selection session, so
                    // it is made visible again here.
                    if (bar.anchorView.getVisibility() != View.VISIBLE) {
                        bar.anchorView.setVisibility(View.VISIBLE);
                    }
                    if (wasHidden) {
                        SelectionBar.SelectionListener callback = bar.listener;
                        if (callback != null) {
                            callback.onModeChanged(true);
                        }
                    }
                    bar.updateTitle();
                    updateState();
                }
            }
            return true;
        }
    }

    /**
     * The inflater, the theme colour and the play queue are captured once here; mode stays 0
     * unless the host is an ActivityAudioLibrary.
     */
    public AudioListAdapter(BaseActivity activity, int requestCode) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        themeColor = AppUtils.getActivityThemeColor(this.activity);
        if (activity instanceof ActivityAudioLibrary) {
            mode = ((ActivityAudioLibrary) activity).requestCode;
        }
        queueManager = MusicLibrary.getInstance().playQueue;
    }

    /**
     * Rebinds every row with the "updateState" payload, so the deck, queue and selection
     * indicators refresh without reloading album art or text.
     */
    public void refreshPlayingState() {
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    /**
     * Stores the given list reference as it is and redraws all rows.
     */
    public void setItems(List<AudioItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return AndroidUtils.sizeOf(items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
                                 List<Object> payloads) {
        // A payload bind refreshes only the state; without that payload RecyclerView's default
        // falls through to the full two-argument bind below.
        if (payloads.contains("updateState")) {
            ((AudioItemHolder) holder).updateState();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AudioItemHolder audioHolder = (AudioItemHolder) holder;
        AudioItem item = items.get(position);
        // The item is stored on the holder before updateState, which reads it.
        audioHolder.item = item;
        AppUtils.loadAlbumArt(audioHolder.albumView, item, R.drawable.vector_default_music);
        audioHolder.titleView.setText(AppUtils.highlightText(item.title, keyword, themeColor));
        audioHolder.artistView.setText(AppUtils.highlightText(item.artist, keyword, themeColor));
        audioHolder.descView.setText(DateUtils.formatDuration(item.length));
        audioHolder.updateState();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.fragment_audio_item, parent, false);
        return new AudioItemHolder(view);
    }
}
