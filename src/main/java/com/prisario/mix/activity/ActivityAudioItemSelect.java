/*
 * Screen for checking audio items from the whole track library, with the items of a passed set
 * selected in advance. initView wires up the toolbar, list and empty state and starts loading.
 * processInBackground fetches the set's items, and onBackgroundResult fills the list with all
 * tracks, sets the selected items and chooses between the empty view and the list. Item clicks
 * only refresh the selected count in the title.
 */
package com.prisario.mix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.base.ResUtils;
import d.f.b.callback.ItemClickListener;
import app.util.AppUtils;
import app.listener.AudioItemSelectBackListener;
import app.listener.MenuItemClickListener;
import ui.adapter.AudioSelectAdapter;
import app.core.mix.library.MusicLibrary;
import app.misc.EmptyIntentHolder;
import app.widget.EmptyStateController;

import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class ActivityAudioItemSelect extends BaseDJMusicActivity implements ItemClickListener {
    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public AudioItemSet audioItemSet;
    public AudioSelectAdapter adapter;
    public EmptyStateController emptyViewController;
    public boolean initialized;

    /**
     * The set travels as a Parcelable extra under KEY_AUDIO_SET. The landscape flag is added only
     * when true.
     */
    public static void start(Activity activity, AudioItemSet audioItemSet, boolean landscape) {
        Intent intent = new Intent(activity, ActivityAudioItemSelect.class);
        intent.putExtra("KEY_AUDIO_SET", audioItemSet);
        if (landscape) {
            intent.putExtra("requestLandscape", true);
        }
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_item_select;
    }

    public void updateTitle() {
        int selectedCount = adapter.checkedItems.size();
        // The singular string is used only for exactly one item, so both 0 and 2 use the plural
        // form.
        toolbar.setTitle(selectedCount == 1 ? getString(R.string.item_selected, selectedCount) : getString(R.string.items_selected, selectedCount));
    }

    @Override
    public int getPlayerFlags() {
        return 2;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A null intent falls back to EmptyIntentHolder.emptyIntent, so the lookup always has an
        // Intent to read.
        audioItemSet = (intent == null ? EmptyIntentHolder.emptyIntent : intent).getParcelableExtra("KEY_AUDIO_SET");
        // The status bar spacer is sized only when not in landscape.
        if (!landscape) {
            ResUtils.fitStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        }
        AppUtils.applyThemeColor(ActivityAudioItemSelect.this, rootView.findViewById(R.id.audio_selection_view));
        toolbar = rootView.findViewById(R.id.selection_toolbar);
        toolbar.setTitle(getString(R.string.items_selected, 0));
        toolbar.setNavigationOnClickListener(new AudioItemSelectBackListener(this));
        // Hides every toolbar menu item except save.
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            MenuItem menuItem = toolbar.getMenu().getItem(i);
            menuItem.setVisible(menuItem.getItemId() == R.id.menu_save);
        }
        toolbar.setOnMenuItemClickListener(new MenuItemClickListener(this));
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new AudioSelectAdapter(this);
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
        emptyViewController = new EmptyStateController(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        // The loading state stays on until onBackgroundResult clears it.
        emptyViewController.setLoading(true);
        startLoading();

    }

    @Override
    public Object processInBackground(Object arg) {
        // Loads the items that belong to the set passed in the start intent.
        return MusicLibrary.getInstance().getAudioItems(audioItemSet);

    }

    @Override
    public void onBackgroundResult(Object arg, Object data) {
        // Does nothing if initView never created the adapter. The adapter gets every track as its
        // items, while data, cast to a List, replaces the selected items.
        if (adapter != null) {
            List<AudioItem> audioItems = MusicLibrary.getInstance().getAudioItems(AppUtils.createTracksSet());
            adapter.items = audioItems;
            adapter.selectedItems.clear();
            adapter.selectedItems.addAll((List) data);
            adapter.notifyDataSetChanged();
            emptyViewController.setLoading(false);
            // The empty view appears only when the list is empty and the library reports itself
            // loaded. An empty list before loading finishes hides it instead.
            if (adapter.getItemCount() == 0 && MusicLibrary.getInstance().loaded) {
                emptyViewController.showEmpty();
            } else {
                emptyViewController.hideEmpty();
            }
        }
    }

    @Override
    public void onItemClick(Object item, View view, int position) {
        AudioItem audioItem = (AudioItem) item;
        // Only the title is refreshed here. The count comes from adapter.checkedItems.
        updateTitle();
    }
}
