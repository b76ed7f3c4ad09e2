/*
 * Shows a vertical list of audio sets whose kind comes from the integer type in the fragment
 * arguments. If AppUtils.isErrorCode is true for that type, refresh calls runInBackground, and
 * processInBackground reads either the playlist database (type -6) or the MediaStore genres table
 * (any other such type). Otherwise refresh groups MusicLibrary's items in memory by name (-3),
 * artist (-4) or album, sorts them and calls onBackgroundResult directly. onBackgroundResult is
 * the single point that fills the adapter and updates the loading and empty state. Taps either
 * start a SetSelectTask or open an AudioListFragment, and events append a new playlist or re-run
 * refresh.
 */
package app.audio.library;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.ActivityAudioSetSelect;
import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;
import com.prisario.mix.view.CustomFloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.listener.SetSelectTask;
import app.audio.library.AudioListFragment;
import app.base.AppContext;
import app.base.Logger;
import d.f.b.callback.ItemClickListener;
import d.f.b.thread.AppConfig;
import audio.model.AudioSetAddedEvent;
import audio.model.GenreChangedEvent;
import audio.model.PlaylistChangedEvent;
import app.core.mix.library.MusicLibrary;
import app.mixer.media.library.store.PlaylistStore;
import app.playlist.task.GenreStore;
import audio.group.AlbumSorter;
import audio.group.ArtistSorter;
import audio.group.NameSorter;
import audio.group.SorterComparators;
import app.privacy.AndroidUtils;
import ui.base.BaseFragment;
import ui.base.FragmentHost;
import app.mix.ui.grid.ItemSpaceDecoration;
import app.widget.EmptyStateController;
import app.mix.ui.FabClickListener;
import app.ui.sidepanel.FragmentState;
import app.util.AppUtils;
import ui.adapter.AudioSetAdapter;

import music.mixer.audio.effect.dj.mixer.R;

// 展示音频集合列表
public class AudioSetFragment extends BaseFragment implements ItemClickListener {

    /**
     * Selects both the data source and the UI: -6 means playlists, which also get the extra item
     * spacing and the add button; -3 and -4 pick the name and artist groupings.
     */
    public int audioSetType;
    public RecyclerView recyclerView;
    /**
     * Its albumSets list is replaced on every load and appended to in place by onEvent.
     */
    public AudioSetAdapter adapter;
    public EmptyStateController emptyState;

    /**
     * The type is stored under "AudioSetType", the same key initView reads back; getDJSettings
     * saves the same value so the fragment can be rebuilt.
     */
    public static AudioSetFragment newInstance(int audioSetType) {
        AudioSetFragment audioSetFragment = new AudioSetFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("AudioSetType", audioSetType);
        audioSetFragment.setArguments(bundle);
        return audioSetFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_audio_set;
    }

    @Override
    public void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        Bundle arguments = getArguments();
        // With no arguments or no key the type is -2; that value is neither -3 nor -4, so refresh
        // groups by album unless isErrorCode(-2) holds.
        this.audioSetType = arguments != null ? arguments.getInt("AudioSetType", -2) : -2;

        this.recyclerView = view.findViewById(R.id.recyclerview);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false));
        // 歌单列表添加间距装饰
        if (this.audioSetType == -6) {
            // Only the playlist list gets the 72dp ItemSpaceDecoration.
            this.recyclerView.addItemDecoration(new ItemSpaceDecoration(0, 0, AndroidUtils.dpToPx(this.activity, 72f)));
        }
        this.adapter = new AudioSetAdapter((BaseActivity) this.activity, layoutInflater);
        // The adapter reports row taps back to onItemClick.
        this.adapter.listener = this;
        this.recyclerView.setAdapter(this.adapter);
        // 空列表视图
        this.emptyState = new EmptyStateController(this.recyclerView,
                (ViewStub) view.findViewById(R.id.layout_list_empty));
        // Must run after emptyState exists, because both refresh paths reach emptyState.
        refresh();
    }

    @Override
    public void onItemClick(Object audioSet, View v, int position) {
        // In a selection activity a tap loads the set through SetSelectTask; elsewhere the host
        // must be a BaseDJMusicActivity, or the cast in the else branch throws.
        if (this.activity instanceof ActivityAudioSetSelect) {
            //选择歌单页面进入详页中
            ActivityAudioSetSelect activityAudioSetSelect = (ActivityAudioSetSelect) this.activity;
            // The loading flag blocks repeated taps from starting a second SetSelectTask
            // while one is running.
            if (!activityAudioSetSelect.loading) {
                activityAudioSetSelect.loading = true;
                AppConfig.getIoExecutor().execute(new SetSelectTask(activityAudioSetSelect, (AudioItemSet) audioSet));
            }
        } else {
            //歌单正常查看状态
            ((BaseDJMusicActivity) this.activity).showFragment(AudioListFragment.newInstance((AudioItemSet) audioSet, true), true);
        }
    }

    @Override
    public void onBackgroundResult(Object action, Object actionResult) {
        // For background-loaded types the loading indicator is cleared once results arrive; for
        // in-memory types it stays on while MusicLibrary has not finished loading.
        this.emptyState.setLoading(AppUtils.isErrorCode(this.audioSetType) ? false : !MusicLibrary.getInstance().loaded);
        // Unchecked cast; both callers, processInBackground and refresh, pass a List of
        // AudioItemSet.
        List<AudioItemSet> list = (List<AudioItemSet>) actionResult;
        this.adapter.albumSets = list;
        this.adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * 加载歌单或流派列表
     */
    @Override
    public Object processInBackground(Object arg) {
        // Reads the field once so the branch below works on a single value.
        int audioSetType = this.audioSetType;
        Cursor cursor = null;
        if (audioSetType == -6) {
            // Throws NullPointerException if the library has no playlist manager, so no list is
            // built.
            Objects.requireNonNull(MusicLibrary.getInstance().playlistManager);
            PlaylistStore playlistStore = PlaylistStore.getInstance();
            Objects.requireNonNull(playlistStore);
            ArrayList<AudioItemSet> list = new ArrayList<>();
            try {
                // The left join keeps playlists that have no entries; their musicCount is NULL,
                // which SQLite's getInt reads as 0. Rows are ordered oldest setup_time first.
                cursor = playlistStore.dbHelper.acquire()
                        .rawQuery("select playlist.*, music.musicCount from playlist left join "
                                + "(select p_id, count(p_id) musicCount from playlist_map group by p_id) as music"
                                + " on playlist._id = music.p_id order by setup_time asc", null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        AudioItemSet set = new AudioItemSet();
                        // id carries the set type, and the playlist row id goes in key; genre sets
                        // below use mediaId instead.
                        set.id = -6;
                        set.key = cursor.getLong(cursor.getColumnIndex("_id"));
                        set.name = cursor.getString(cursor.getColumnIndex("name"));
                        set.count = cursor.getInt(cursor.getColumnIndex("musicCount"));
                        list.add(set);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Logger.logException(playlistStore.getClass().getSimpleName(), e);
            } finally {
                AndroidUtils.closeQuietly(cursor);
                // release runs in finally, so the helper is handed back whether the query
                // succeeded or not.
                playlistStore.dbHelper.release();
            }
            return list;
        }
        // The genre store is only checked for null and used as the log tag; the data itself comes
        // from MediaStore.
        GenreStore genreStore = MusicLibrary.getInstance().genreStore;
        Objects.requireNonNull(genreStore);
        ArrayList<AudioItemSet> list = new ArrayList<>();
        try {
            Application application = AppContext.getInstance().application;
            Uri contentUri = MediaStore.Audio.Genres.getContentUri("external");
            String[] projection = {"_id", "name"};
            // The projection order fixes column 0 as the id and column 1 as the name, which the
            // loop reads by index.
            cursor = application.getContentResolver().query(contentUri, projection, null, null, "name asc");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AudioItemSet set = new AudioItemSet();
                    set.id = -5;
                    set.mediaId = cursor.getLong(0);
                    set.name = cursor.getString(1);
                    // A null or empty genre name is shown as "Unknown".
                    if (TextUtils.isEmpty(set.name)) {
                        set.name = "Unknown";
                    }
                    list.add(set);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.logException(genreStore.getClass().getSimpleName(), e);
        } finally {
            AndroidUtils.closeQuietly(cursor);
        }
        return list;
    }

    /**
     * 刷新列表显示
     */
    @Override
    public void refresh() {
        // Playlist and genre types load asynchronously through runInBackground; the other types are
        // grouped in memory from the library's items.
        if (AppUtils.isErrorCode(this.audioSetType)) {
            // Shows loading until onBackgroundResult runs with the result.
            this.emptyState.setLoading(true);
            runInBackground(this.audioSetType);
        } else {
            // This branch groups and sorts on the calling thread.
            List<AudioItem> items = MusicLibrary.getInstance().audioItems;
            List<AudioItemSet> sortedItems = null;
            if (-3 == this.audioSetType) {
                NameSorter nameSorter = new NameSorter();
                sortedItems = nameSorter.group(items);
            } else if (-4 == this.audioSetType) {
                ArtistSorter artistSorter = new ArtistSorter();
                sortedItems = artistSorter.group(items);
            } else {
                AlbumSorter albumSorter = new AlbumSorter();
                sortedItems = albumSorter.group(items);
            }
            // The same comparator sorts all three groupings.
            Collections.sort(sortedItems, SorterComparators.instance);
            // The type is passed as the action, but onBackgroundResult ignores it.
            onBackgroundResult(this.audioSetType, sortedItems);
        }
    }

    @Override
    public void releaseViews(FragmentHost host) {
        // The host is released first, then the floating button is bound to this list.
        host.release();
        if (this.audioSetType == -6) { // 歌单列表
            CustomFloatingActionButton fab = host.floatButton;
            // If allowShown is false, the playlist button is left as release left it.
            if (fab.allowShown) {
                fab.setImageResource(R.drawable.vector_menu_add);
                fab.attachToRecyclerView(this.recyclerView);
                fab.setOnClickListener(new FabClickListener(fab));
            }
        } else {
            host.floatButton.setupWithRecyclerView(this.recyclerView);
        }
    }

    @Override
    public FragmentState getDJSettings() {
        // Saves only the type, matching what newInstance puts in the arguments.
        return new FragmentState(AudioSetFragment.class, new Object[]{audioSetType});
    }

    public final void updateEmptyView() {
        // The empty view stays hidden while the library is still loading, even with zero rows. It
        // appears only when the library is loaded and the adapter is empty.
        if (this.adapter.getItemCount() != 0 || !MusicLibrary.getInstance().loaded) {
            this.emptyState.hideEmpty();
        } else {
            this.emptyState.showEmpty();
        }
    }

    /**
     * 新加入歌单事件响应
     */
    @Override
    public void onEvent(Object event) {
        // Only the playlist list reacts. contains relies on AudioItemSet equality to skip
        // duplicates, and albumSets may still be null if no load has finished.
        if (event instanceof AudioSetAddedEvent) {
            // 列表更新
            if (this.audioSetType == -6) {
                AudioItemSet audioSet = ((AudioSetAddedEvent) event).set;
                if (this.adapter.albumSets == null) {
                    this.adapter.albumSets = new ArrayList<>();
                }
                if (!this.adapter.albumSets.contains(audioSet)) {
                    this.adapter.albumSets.add(audioSet);
                    this.adapter.notifyDataSetChanged();
                }
                this.updateEmptyView();
            }
        } else if (event instanceof PlaylistChangedEvent || event instanceof GenreChangedEvent) {
            // Any playlist or genre change reloads the list, whatever this fragment's type.
            refresh();
        }
    }
}
