/*
 * Shows audio folders in a two-column grid: a first tile for the whole library, then one tile per
 * folder. processInBackground groups the audiotbl rows with state 0 by folder and counts them.
 * onBackgroundResult gives the list to the adapter and sums the counts into totalCount for the
 * library tile. Tapping a tile asks an AudioSelectActivity host to show its library fragment for
 * that folder, or for a null folder on the library tile.
 */
package app.folder.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.base.activity.BActivity;
import com.prisario.ringtone.activity.AudioSelectActivity;
import com.prisario.ringtone.entity.AudioFolder;
import com.prisario.mix.view.MusicRecyclerView;

import app.base.Logger;
import app.privacy.AndroidUtils;
import app.audio.dao.AudioQueryDao;
import app.audio.dao.BaseDao;
import app.misc.EmptyIntentHolder;
import app.ringtone.audio.dialog.ThemedFragment;
import app.style.ThemeManager;
import app.ui.empty.EmptyState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class FolderAudioFragment extends ThemedFragment {
    public static final int defaultType = 0;
    public FolderAdapter adapter;
    public EmptyState emptyState;

    @Override
    public int getLayoutId() {
        return R.layout.layout_recyclerview_ringtone;
    }

    @Override
    public void refresh() {
        runInBackground(null);
    }

    @Override
    public void initView(View view, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        int type = (arguments == null ? EmptyIntentHolder.emptyBundle : arguments).getInt("type", 1);
        MusicRecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);

        // An existing adapter is kept, so a recreated view shows the folders already loaded until
        // the new query returns.
        if (this.adapter == null) {
            this.adapter = new FolderAdapter(layoutInflater);
        }
        recyclerView.setAdapter(this.adapter);

        this.emptyState = new EmptyState(recyclerView, view.findViewById(R.id.layout_list_empty));
        this.emptyState.emptyImageRes = R.drawable.folder_empty;
        this.emptyState.emptyText = getString(R.string.folder_null);
        this.runInBackground(null);
    }

    @Override
    public void onBackgroundResult(Object data, Object result) {
        List<AudioFolder> folders = (List<AudioFolder>) result;
        this.adapter.folders = folders;
        // Reset before summing so repeated refreshes do not accumulate; e.g. folders with 3 and 5
        // audios give 8.
        this.adapter.totalCount = 0;
        if (!AndroidUtils.isCollectionEmpty(folders)) {
            for (AudioFolder folder : folders) {
                this.adapter.totalCount += folder.audioCount;
            }
        }
        this.adapter.notifyDataSetChanged();
        if (this.adapter.getItemCount() == 0) {
            this.emptyState.showEmpty();
        } else {
            this.emptyState.showList();
        }
    }

    @Override
    public Object processInBackground(Object data) {
        BaseDao dao = AudioQueryDao.getInstance();
        ArrayList<AudioFolder> folders = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Each row yields a folder path and its row count; the shown name is the last path
            // segment from File.getName, e.g. a path ending /Music/Rock gives Rock.
            cursor = dao.openDatabase().rawQuery("select folder, count(folder) from audiotbl where state = 0 group by folder", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    AudioFolder folder = new AudioFolder();
                    folder.path = cursor.getString(0);
                    folder.name = new File(folder.path).getName();
                    folder.audioCount = cursor.getInt(1);
                    folders.add(folder);
                }
            }
        } catch (Exception e) {
            Logger.logException("BaseDao", e);
        } finally {
            AndroidUtils.closeQuietly(cursor);
            dao.release();
        }
        return folders;
    }

    /**
     * totalCount is filled by onBackgroundResult and read by FolderViewHolder.bind for the library
     * tile.
     */
    public class FolderAdapter extends RecyclerView.Adapter {
        public LayoutInflater inflater;
        public List<AudioFolder> folders;
        public int totalCount;

        public FolderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderViewHolder(this.inflater.inflate(R.layout.fragment_folder_audio_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FolderViewHolder viewHolder = (FolderViewHolder) holder;
            ThemeManager.getInstance().apply(viewHolder.itemView);
            // Position 0 is the whole library, the folders follow it.
            if (position == 0) {
                viewHolder.bind(null, 0);
            } else {
                // Shifted by one, so tile 1 shows the first folder.
                viewHolder.bind(this.folders.get(position - 1), position);
            }
        }

        @Override
        public int getItemCount() {
            // The extra item is the library tile, so an empty or unset folder list still gives one
            // tile.
            return AndroidUtils.sizeOf(this.folders) + 1;
        }
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AudioFolder folder;
        public TextView titleView;
        public TextView countView;

        public FolderViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.item_title);
            this.countView = view.findViewById(R.id.item_count);
            view.setOnClickListener(this);
        }

        /**
         * The library tile gets a null folder and shows adapter.totalCount; other tiles show their
         * folder's name and count. The singular string is used only for exactly 1, e.g. "1" with
         * song but "0" or "2" with songs.
         */
        public void bind(AudioFolder folder2, int position) {
            int count;
            this.folder = folder2;
            if (position == 0) {
                count = adapter.totalCount;
                titleView.setText(R.string.main_tab_library);
            } else {
                count = folder2.audioCount;
                titleView.setText(folder2.name);
            }
            this.countView.setText(count + " " + getString(count == 1 ? R.string.song : R.string.songs));
        }

        @Override
        public void onClick(View view) {
            // Only an AudioSelectActivity host reacts; folder is null for the library tile.
            BActivity bActivity = activity;
            if (bActivity instanceof AudioSelectActivity) {
                ((AudioSelectActivity) bActivity).showLibraryFragment(null, this.folder);
            }
        }
    }
}
