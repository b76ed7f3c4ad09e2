/*
 * Shows the audio items of one AudioItemSet in a vertical list, with a loading and empty state.
 * Both loading paths end in onBackgroundResult, which sets the items and the empty state.
 * releaseViews connects the list to the host's float button and selection bar. When selection mode
 * changes, the float button is hidden or shown and the parent library's pager and tabs are locked
 * or unlocked. Library events remove items, reload the list, rename the set or refresh the playing
 * marks.
 */
package app.audio.library;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.base.activity.BActivity;
import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;
import com.prisario.mix.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import app.base.AppContext;
import app.base.FileUtils;
import app.base.Logger;
import app.base.ResUtils;
import app.base.StringUtils;
import d.f.b.callback.ItemClickListener;
import ui.adapter.AudioListAdapter;
import ui.base.BaseFragment;
import ui.base.FragmentHost;
import audio.model.GenreChangedEvent;
import audio.model.PlaylistChangedEvent;
import audio.model.SelectionEvent;
import audio.model.AudioSetInfo;
import app.core.mix.library.MusicLibrary;
import app.playlist.task.GenreStore;
import app.playlist.task.SearchEvent;
import ui.popup.rotate.SongMenuPopup;
import app.ui.sidepanel.FragmentState;
import app.widget.EmptyStateController;
import app.privacy.AndroidUtils;
import app.util.AppUtils;
import app.taskqueue.TaskQueue;
import music.mixer.audio.effect.dj.mixer.R;

public class AudioListFragment extends BaseFragment implements ItemClickListener, SelectionBar.SelectionListener {
    /**
     * Comes from the arguments, or falls back to the tracks set; it is never null after initView.
     */
    public AudioItemSet itemSet;
    public FragmentHost pagerHost;
    public RecyclerView recyclerView;
    public AudioListAdapter adapter;
    public EmptyStateController emptyView;
    public Toolbar toolbar;
    /**
     * When false, the toolbar is hidden, and the menu and status bar spacing are skipped.
     */
    public boolean showTitle;

    @Override
    public void onEvent(Object event) {
        // A genre change for this set removes only the matching row. indexOf relies on AudioItem
        // equality. When no row matches, nothing is removed, but the empty state is still
        // rechecked.
        if (event instanceof GenreChangedEvent) {
            GenreChangedEvent genreChangedEvent = (GenreChangedEvent) event;
            if (StringUtils.equalsSafe(itemSet, genreChangedEvent.set)) {
                AudioItem audioItem = genreChangedEvent.item;
                List<AudioItem> items = adapter.items;
                if (items != null) {
                    int index = items.indexOf(audioItem);
                    if (index >= 0) {
                        adapter.items.remove(index);
                        adapter.notifyItemRemoved(index);
                    }
                }
                updateEmptyState();
            }
        } else if (event instanceof PlaylistChangedEvent) {
            // A playlist change reloads the whole list through refresh.
            refresh();
        } else if (event instanceof AudioSetInfo) {
            AudioSetInfo essEvent = (AudioSetInfo) event;
            if (StringUtils.equalsSafe(essEvent.set, itemSet)) {
                // The set is renamed and the toolbar title updated even when the toolbar is
                // hidden.
                itemSet.name = essEvent.title;
                toolbar.setTitle(itemSet.name);
            }
        } else if (event instanceof SelectionEvent || event instanceof SearchEvent) {
            // Selection and search events refresh the playing marks only once the fragment is
            // resumed.
            runWhenResumed(new TaskQueue.Task("updateSelected") {
                @Override
                public void run() {
                    adapter.refreshPlayingState();
                }
            }, true);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_audio;
    }

    @Override
    public void refresh() {
        // Async set types load through runInBackground/processInBackground off this call. Other types are read
        // synchronously from MusicLibrary.
        if (AppUtils.isErrorCode(itemSet.id)) {
            emptyView.setLoading(true);
            runInBackground(itemSet);
        } else {
            emptyView.setLoading(false);
            //根据文件夹/歌单/歌手/专辑查询音频列表
            List<AudioItem> list = MusicLibrary.getInstance().getAudioItems(itemSet);
            onBackgroundResult(itemSet, list);
        }
    }

    @Override
    public Object processInBackground(Object param) {
        // Sets with id -6 load from the playlist manager. All other sets query the MediaStore
        // genre members of itemSet.mediaId.
        if (itemSet.id == -6) {
            return MusicLibrary.getInstance().playlistManager.loadItems(itemSet);
        }
        GenreStore genreStore = MusicLibrary.getInstance().genreStore;
        ArrayList<AudioItem> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            Application application = AppContext.getInstance().application;
            Uri contentUri = MediaStore.Audio.Genres.Members.getContentUri("external", itemSet.mediaId);
            // The column indexes 0 to 6 read below follow this projection order. Reordering one
            // requires reordering the other.
            String[] projection = {"audio_id", "title", "album", "album_id", "artist", "_data", "duration"};
            // Keeps rows whose size exceeds 1000 bytes or whose duration exceeds 1000 ms.
            cursor = application.getContentResolver().query(contentUri, projection, "_size>1000 or duration>1000", null, null);
            // A null cursor or a cursor with no rows yields an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AudioItem item = new AudioItem();
                    item.id = cursor.getLong(0);
                    item.title = cursor.getString(1);
                    item.album = cursor.getString(2);
                    item.albumId = cursor.getLong(3);
                    item.artist = cursor.getString(4);
                    item.path = cursor.getString(5);
                    item.length = cursor.getInt(6);
                    item.folder = FileUtils.getParentPath(item.path);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // The tag is the GenreStore class name. Items read before the failure stay in the
            // returned list.
            Logger.logException(genreStore.getClass().getSimpleName(), e);
        } finally {
            // Runs on success and on failure; the cursor may still be null here.
            AndroidUtils.closeQuietly(cursor);
        }
        return list;
    }


    @Override
    public void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // With no arguments, the tracks set is used and showTitle stays false.
        AudioItemSet itemSet = null;
        if (arguments != null) {
            itemSet = arguments.getParcelable("AudioItemSet");
            showTitle = arguments.getBoolean("ShowTitle", false);
        }
        this.itemSet = itemSet != null ? itemSet : AppUtils.createTracksSet();

        toolbar = view.findViewById(R.id.toolbar);
        if (showTitle) {
            if (!((BaseDJMusicActivity) activity).isLandscape()) {
                ResUtils.fitStatusBar(view.findViewById(R.id.status_bar_space));
            }
            toolbar.setTitle(this.itemSet.name);
            toolbar.setNavigationOnClickListener(new BackClickListener(this));
            toolbar.inflateMenu(R.menu.menu_activity_library);
            toolbar.setOnMenuItemClickListener(new MenuItemListener(this));
            // Sets with id -6 hide the appwall item and show the more item.
            if (this.itemSet.id == -6) {
                toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(false);
                toolbar.getMenu().findItem(R.id.menu_more).setVisible(true);
            }
        } else {
            toolbar.setVisibility(View.GONE);
        }
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new AudioListAdapter((BaseActivity) activity, this.itemSet.id);
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyStateController(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        // Only sets with id -6 get the empty-state button.
        emptyView.showEmptyButton = this.itemSet.id == -6;
        emptyView.emptyButtonListener = new EmptyRetryListener(this);
        // refresh needs emptyView and adapter, so it must come last.
        refresh();
    }


    @Override
    public void onBackgroundResult(Object param, Object result) {
        // Both loading paths deliver a List<AudioItem>; any other type fails this cast.
        List<AudioItem> audioItems = (List<AudioItem>) result;
        // For sets loaded in the background, the spinner stops with the result. For other sets it
        // stays on until MusicLibrary is loaded; an early empty list then shows loading rather
        // than empty.
        emptyView.setLoading(AppUtils.isErrorCode(itemSet.id)
                ? false
                : !MusicLibrary.getInstance().loaded);
        adapter.setItems(audioItems);
        updateEmptyState();
    }

    @Override
    public void onItemClick(Object object, View view, int position) {
        AudioItem audioItem = (AudioItem) object;
        // The row's menu icon opens the song menu anchored on it. Other clicks return the item
        // only when the host is ActivityAudioLibrary; elsewhere they do nothing.
        if (view.getId() == R.id.music_item_menu) {
            new SongMenuPopup(((BaseDJMusicActivity) activity), itemSet, audioItem).show(view);
        } else if (((BActivity) activity) instanceof ActivityAudioLibrary) {
            ((ActivityAudioLibrary) ((BActivity) activity)).finishWithItem(audioItem);
        }
    }

    @Override
    public void releaseViews(FragmentHost pagerHost) {
        // Kept so onModeChanged can reach the float button later.
        this.pagerHost = pagerHost;
        pagerHost.floatButton.setupWithRecyclerView(recyclerView);
        // Must run after initView because it uses recyclerView and adapter. Registering this
        // fragment as listener resets any selection held for another list.
        pagerHost.selectionView.setAudioItemSet(itemSet, this);
        // The adapter asks the selection bar which rows are selected.
        adapter.selectionManager = pagerHost.selectionView;
    }

    @Override
    public FragmentState getDJSettings() {
        return new FragmentState(AudioListFragment.class, new Object[]{itemSet, showTitle});
    }

    /**
     * A mode of true means selection mode. It hides the float button and stops pager swipes and
     * tab clicks in the parent library; false restores them. Before releaseViews, pagerHost is
     * null and the float button is left alone.
     */
    @Override
    public void onModeChanged(boolean mode) {
        adapter.refreshPlayingState();
        if (pagerHost != null) {
            pagerHost.floatButton.setAllowShown(!mode);
        }
        Fragment fragment = getParentFragment();
        if (fragment instanceof AudioLibraryFragment) {
            AudioLibraryFragment libraryFragment = (AudioLibraryFragment) fragment;
            CustomViewPager viewPager = libraryFragment.viewPager;
            if (viewPager != null) {
                viewPager.setScrollable(!mode);
                libraryFragment.tabLayout.setTabClickable(!mode);
            }
        }
    }

    /**
     * The empty view shows only when the list is empty and the library has finished loading.
     * Before that it stays hidden so it does not cover the loading state.
     */
    public final void updateEmptyState() {
        if (adapter.getItemCount() == 0 && MusicLibrary.getInstance().loaded) {
            emptyView.showEmpty();
        } else {
            emptyView.hideEmpty();
        }
    }

    /**
     * These keys are read back in initView.
     */
    public static AudioListFragment newInstance(AudioItemSet itemSet, boolean showTitle) {
        AudioListFragment fragment = new AudioListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("AudioItemSet", itemSet);
        bundle.putBoolean("ShowTitle", showTitle);
        fragment.setArguments(bundle);
        return fragment;
    }
}
