/*
 * Search screen over the set returned by AppUtils.createTracksSet. initView puts a SearchView into
 * the toolbar, builds the adapter and empty state, then calls refresh. refresh gives the adapter
 * every library item in that set and reapplies the adapter's current keyword. A row tap returns
 * the item to ActivityAudioLibrary, and the menu button opens a song popup instead. Once
 * releaseViews has stored the host, selection-mode changes hide or allow the floating button.
 * Selection and search events refresh the playing state once the fragment is resumed.
 */
package app.audio.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;
import com.prisario.mix.view.SearchView;

import java.util.List;

import app.base.ResUtils;
import d.f.b.callback.ItemClickListener;
import app.privacy.AndroidUtils;
import app.core.mix.library.MusicLibrary;
import app.playlist.task.SearchEvent;
import audio.model.SelectionEvent;
import ui.base.BaseFragment;
import ui.base.FragmentHost;
import app.widget.EmptyStateController;
import app.ui.sidepanel.FragmentState;
import app.taskqueue.TaskQueue;
import app.util.AppUtils;
import ui.adapter.SearchResultAdapter;
import ui.popup.rotate.SongMenuPopup;

import music.mixer.audio.effect.dj.mixer.R;

public class SearchFragment extends BaseFragment implements SearchView.OnQueryTextListener, ItemClickListener, SelectionBar.SelectionListener {

    /**
     * Set whose items are searched; its id is also given to the adapter.
     */
    public AudioItemSet audioSet;
    public EmptyStateController emptyState;
    public RecyclerView recyclerView;
    public SearchResultAdapter adapter;
    /**
     * Null until releaseViews runs; onModeChanged checks for that.
     */
    public FragmentHost fragmentHost;
    public SearchView searchView;

    /**
     * A null searchText focuses the box and shows the keyboard instead of prefilling it.
     */
    public static SearchFragment newInstance(String searchText) {
        SearchFragment searchFragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_SEARCH_TEXT", searchText);
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_audio_search;
    }

    @Override
    public void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        this.audioSet = AppUtils.createTracksSet();
        // The status bar spacer is adjusted only when the activity is not full screen.
        if (!((BaseDJMusicActivity) this.activity).isFullScreen()) {
            ResUtils.adjustStatusBarSpace(view.findViewById(R.id.status_bar_space));
        }
        // The search text is null when the fragment is opened without one; getDJSettings stores an
        // empty string instead, so a restored fragment still takes the prefill branch rather than
        // focusing and showing the keyboard.
        final String searchText = getArguments().getString("KEY_SEARCH_TEXT", null);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new DelegateClickListener(this));
        // 搜索文本输入框
        searchView = new SearchView(this.activity, null);
        searchView.setOnQueryTextListener(this);
        // Runs 100 ms later, after the SearchView below has been added to the toolbar.
        searchView.postDelayed(new Runnable() {

            @Override
            public void run() {
                EditText editText = searchView.getEditText();
                if (searchText != null) {
                    editText.setText(searchText);
                } else {
                    editText.requestFocus();
                    AndroidUtils.showKeyboard(editText, activity);
                }
            }
        }, 100);
        // The SearchView fills the toolbar's remaining width.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        toolbar.addView(searchView, layoutParams);
        // 搜索结果列表
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false));
        this.adapter = new SearchResultAdapter((BaseActivity) this.activity, this.audioSet.id);
        this.adapter.listener = this;
        recyclerView.setAdapter(this.adapter);
        // The empty-state controller must exist before refresh, because updateEmptyView calls it.
        this.emptyState = new EmptyStateController(recyclerView,
                (ViewStub) view.findViewById(R.id.layout_list_empty));
        refresh();
    }

    public void goBack() {
        // Hides the keyboard before going back, so it does not stay open over the previous screen.
        AndroidUtils.hideKeyboard(this.searchView.getEditText(), this.activity);
        this.activity.onBackPressed();
    }

    @Override
    public void onItemClick(Object item, View v, int position) {
        AudioItem audioItem = (AudioItem) item;
        // The row's menu button opens the song popup; any other view in the row picks the item.
        if (v.getId() == R.id.music_item_menu) {
            new SongMenuPopup((BaseDJMusicActivity) this.activity, this.audioSet, audioItem).show(v);
        } else {
            ((ActivityAudioLibrary) this.activity).finishWithItem(audioItem);
        }
    }

    @Override
    public void onModeChanged(boolean selectMode) {
        // Redraws rows for the new mode, then hides the floating button while selecting.
        this.adapter.refreshPlayingState();
        // fragmentHost stays null until releaseViews, so a mode change before binding only refreshes the
        // list.
        if (this.fragmentHost != null) {
            this.fragmentHost.floatButton.setAllowShown(!selectMode);
        }
    }

    @Override
    public void refresh() {
        // Loads the full item list, then filters it again with the adapter's stored keyword, so
        // the visible results match the current search.
        List<AudioItem> items = MusicLibrary.getInstance().getAudioItems(this.audioSet);
        this.adapter.sourceItems = items;
        this.adapter.filter(this.adapter.keyword);
        updateEmptyView();
    }

    @Override
    public void releaseViews(FragmentHost host) {
        // Kept so onModeChanged can reach the floating button later.
        this.fragmentHost = host;
        host.floatButton.setupWithRecyclerView(this.recyclerView);
        host.selectionView.setAudioItemSet(this.audioSet, this);
        // The adapter shares the host's selection view to track selected rows.
        this.adapter.selectionManager = host.selectionView;
    }

    @Override
    public FragmentState getDJSettings() {
        // Before initView there is no SearchView, so an empty string is saved and a restored
        // fragment prefills instead of opening the keyboard.
        return new FragmentState(SearchFragment.class, new Object[]{searchView == null ? "" : AndroidUtils.getTrimmedText(searchView.getEditText(), true)});
    }

    @Override
    public void onEvent(Object event) {
        //如果假如列表选择模式状态发生变化，则即时刷新列表显示
        if (event instanceof SelectionEvent || event instanceof SearchEvent) {
            // Deferred until the fragment is resumed, so events while paused only queue a redraw.
            runWhenResumed(new TaskQueue.Task("updateSearchSelected") {
                @Override
                public void run() {
                    adapter.refreshPlayingState();
                }
            }, true);
        }
    }

    public final void updateEmptyView() {
        // Events can arrive before initView has created the adapter, so nothing happens until
        // it exists.
        if (this.adapter != null) {
            // Shows the empty view whenever the filter leaves no rows, including when the library
            // has no items at all.
            if (this.adapter.getItemCount() > 0) {
                this.emptyState.hideEmpty();
            } else {
                this.emptyState.showEmpty();
            }
        }
    }
}
