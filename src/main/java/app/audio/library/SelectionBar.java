/*
 * Holds the multi-selection of an audio list and runs the toolbar actions on it: add to playlist,
 * add to queue, delete, and save. Selection mode is on while anchorView is visible. Only one
 * SelectionListener is served at a time, and switching listeners drops the selection. Playlist and
 * library update events also clear it. Actions that pass items on copy the set first, because it
 * is emptied afterwards.
 */
package app.audio.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.activity.ActivityAudioSetSelect;
import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import app.base.PendingFlags;
import app.base.Logger;
import app.base.ToastUtils;
import app.mix.dialog.DeleteAudioDialog;
import app.kit.mix.event.LibraryUpdateEvent;
import audio.model.PlaylistChangedEvent;
import app.core.mixer.library.EventListener;
import app.core.mix.library.MusicLibrary;
import app.playlist.task.PlaylistManager;
import app.util.AppUtils;
import music.mixer.audio.effect.dj.mixer.R;

public class SelectionBar implements Toolbar.OnMenuItemClickListener, EventListener {
    public final BaseActivity activity;
    public final FrameLayout container;
    /**
     * A LinkedHashSet drops duplicates and keeps insertion order, so the lists built from it keep
     * that order.
     */
    public final Set<AudioItem> selectedItems = new LinkedHashSet<>();
    public View anchorView;
    public Toolbar toolbar;
    public SelectionListener listener;

    public SelectionBar(BaseActivity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
    }

    /**
     * Returns true for every item, including unrecognised ones, so each click counts as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_to_list) {
            addToPlaylist();
        } else if (item.getItemId() == R.id.menu_add_to_queue) {
            addToQueue();
        } else if (item.getItemId() == R.id.menu_delete) {
            batchDelete();
        } else if (item.getItemId() == R.id.menu_save) {
            // The intent carries no data; the items travel through PendingFlags.
            Intent intent = new Intent();
            // Copied before clearing, since clearing empties the set this list would otherwise
            // share.
            ArrayList<AudioItem> arrayList = new ArrayList<>(selectedItems);
            selectedItems.clear();
            clearSelection();
            if (activity instanceof ActivityAudioLibrary) {
                ActivityAudioLibrary audioLibraryActivity = (ActivityAudioLibrary) activity;
                // The screen finishes with a result only for this request code. In every other
                // case the save just ends selection mode.
                if (audioLibraryActivity.requestCode == 10004) {
                    // The list goes through PendingFlags, not the Intent, so the caller has to read
                    // it from there under the same key.
                    PendingFlags.cache.put("KEY_AUDIO_ITEMS", arrayList);
                    audioLibraryActivity.setResult(Activity.RESULT_OK, intent);
                    audioLibraryActivity.finish();
                }
            }
        }
        return true;
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof PlaylistChangedEvent || event instanceof LibraryUpdateEvent) {
            selectedItems.clear();
            clearSelection();
        }
    }

    @Override
    public void refresh() {
    }

    public interface SelectionListener {
        void onModeChanged(boolean selectMode);
    }

    /**
     * Does nothing while the bar is hidden, and then does not clear selectedItems. Callers
     * therefore clear the set themselves before calling it.
     */
    public void clearSelection() {
        if (isShowing()) {
            anchorView.setVisibility(View.GONE);
            selectedItems.clear();
            if (listener != null) {
                listener.onModeChanged(false);
            }
        }
    }

    public boolean isSelected(AudioItem audioItem) {
        // Returns false while the bar is hidden, even when the set still holds items.
        return isShowing() && selectedItems.contains(audioItem);
    }

    public boolean isShowing() {
        return anchorView != null && anchorView.getVisibility() == View.VISIBLE;
    }

    /**
     * A count of 0 leaves selection mode, 1 uses the singular string, and any larger count uses
     * the plural string. A null toolbar skips the title.
     */
    public final void updateTitle() {
        int size = selectedItems.size();
        if (size == 0) {
            clearSelection();
        } else if (toolbar != null) {
            toolbar.setTitle((size == 1) ? activity.getString(R.string.item_selected, size) : activity.getString(R.string.items_selected, size));
        }
    }

    private void batchDelete() {
        AppUtils.resetScreenOrientation(activity);
        // The dialog receives a copy through its arguments. The selection itself is left as it is.
        ArrayList<AudioItem> arrayList = new ArrayList<>(selectedItems);
        DeleteAudioDialog dialog = new DeleteAudioDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("KEY_AUDIO_ITEMS", arrayList);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    private void addToQueue() {
        // addItems returns a count that goes into the toast message. The selection is cleared once
        // the items are queued.
        int i = MusicLibrary.getInstance().playQueue.addItems(new ArrayList(selectedItems));
        ToastUtils.show(activity, 0, PlaylistManager.getResultMessage(activity, -8, i));
        selectedItems.clear();
        clearSelection();
    }

    private void addToPlaylist() {
        ArrayList<AudioItem> arrayList = new ArrayList<>(selectedItems);
        // Defaults to true for activities that are not BaseDJMusicActivity, so those always
        // request landscape.
        boolean landscape = true;
        if (activity instanceof BaseDJMusicActivity) {
            landscape = ((BaseDJMusicActivity) activity).isLandscape();
        }
        Intent intent = new Intent(activity, ActivityAudioSetSelect.class);
        // The chosen items go through PendingFlags under the same key the save action uses.
        PendingFlags.cache.put("KEY_AUDIO_ITEMS", arrayList);
        if (landscape) {
            intent.putExtra("requestLandscape", true);
        }
        activity.startActivity(intent);
    }

    public void setAudioItemSet(final AudioItemSet audioItemSet, final SelectionListener listener) {
        if (Logger.enabled) {
            Log.e("audiodbg", "reset audioItemSet:" + audioItemSet);
            Log.e("audiodbg", "reset listener:" + listener);
        }
        // Compares listeners by identity. The same listener keeps its selection. A new listener is
        // assigned before clearSelection, so the onModeChanged(false) call reaches the new
        // listener, not the old one.
        if (this.listener != listener) {
            this.listener = listener;
            selectedItems.clear();
            if (isShowing()) {
                clearSelection();
            }
        }
    }
}
