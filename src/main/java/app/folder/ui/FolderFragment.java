/*
 * Shows a browsable folder list, with storage roots, sub-folders and audio files, and marks the
 * row of the audio the player currently holds. Listing runs through runInBackground:
 * processInBackground asks the FileBrowserPresenter for a folder's files, and onBackgroundResult
 * hands that list back to the presenter's showFiles. A null request argument means "reload
 * currentFile", while a Pair of folder and root flag comes from onFolderChanged. The fragment also
 * listens to PlayerManager and redraws only the affected rows through ItemPlayStateEvent payloads.
 * FolderAdapter and ItemHolder bind the rows and send clicks back to the presenter.
 */
package app.folder.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.FolderPathPathView;
import com.prisario.ringtone.view.SimplePlayImage;
import com.prisario.mix.view.MusicRecyclerView;

import app.ringtone.dialog.ItemMoreDialog;
import app.base.ToastUtils;
import app.base.ResUtils;
import app.privacy.AndroidUtils;
import app.ringtone.audio.dialog.ThemedFragment;
import app.ringtone.audio.dialog.AudioPlaybackListener;
import app.ui.empty.EmptyState;
import app.ui.browser.FileBrowserPresenter;
import app.ringtone.player.PlayerManager;
import app.audio.dao.AudioQueryDao;
import app.model.event.ItemPlayStateEvent;
import app.model.file.FileItem;
import app.ui.adapter.BaseGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class FolderFragment extends ThemedFragment implements FolderPathPathView.PathListener, FileBrowserPresenter.Callback, AudioPlaybackListener {
    public static final int TYPE_FOLDER = 0;

    public FolderPathPathView pathView;
    public View treeLine;
    public MusicRecyclerView recyclerView;
    /**
     * Created in initView and shared by the adapter, which reads its rootPaths and context, and by
     * ItemHolder clicks, which go to its onItemClick.
     */
    public FileBrowserPresenter folderManager;
    public EmptyState emptyHelper;
    /**
     * Read from the "currentType" argument in initView, keeping TYPE_FOLDER when there is no
     * argument bundle or no such key.
     */
    public int currentType = TYPE_FOLDER;
    public FolderAdapter adapter;
    public LinearLayoutManager layoutManager;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_folder;
    }


    /**
     * A null argument makes processInBackground and onBackgroundResult reload the presenter's
     * currentFile rather than a newly chosen folder.
     */
    @Override
    public void refresh() {
        runInBackground(null);
    }

    /**
     * Progress ticks leave the rows as they are; only play-state and audio changes redraw them.
     */
    @Override
    public void onPlaybackProgress(int progress, int max) {

    }

    @Override
    public void initView(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        if (getArguments() != null) {
            currentType = getArguments().getInt("currentType", currentType);
        }
        ResUtils.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.left_menu_directory);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        folderManager = new FileBrowserPresenter(activity);
        // The callback is set before the first load below is started, so the presenter can reach
        // this fragment from the first listing on.
        folderManager.callback = this;

        pathView = contentView.findViewById(R.id.folder_path);

        pathView.setListener(this);
        treeLine = contentView.findViewById(R.id.tree_line);
        recyclerView = contentView.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FolderAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        emptyHelper = new EmptyState(recyclerView, (ViewStub) contentView.findViewById(R.id.layout_list_empty));
        emptyHelper.emptyText = getString(R.string.folder_empty);
        emptyHelper.showEmptyImage = false;

        // First load: a null argument lists the presenter's currentFile.
        runInBackground(null);
        // Marks the row of whatever audio the player already holds, so a track started before this
        // screen opened is highlighted.
        onAudioChanged(PlayerManager.getInstance().getCurrentAudio());
        PlayerManager playerManager = PlayerManager.getInstance();
        // The contains check keeps this instance from being registered twice if initView runs
        // again; onDestroy removes it.
        if (!playerManager.listeners.contains(this)) {
            playerManager.listeners.add(this);
        }
    }

    @Override
    public void onBackgroundResult(Object object, Object result) {
        // A null request was a refresh, so the list is shown for currentFile with the root flag
        // false; otherwise the Pair from onFolderChanged supplies both the folder and its root
        // flag.
        if (object == null) {
            folderManager.showFiles((ArrayList<FileItem>) result, folderManager.currentFile, false);
        } else {
            @SuppressWarnings("unchecked")
            Pair<File, Boolean> pair = (Pair<File, Boolean>) object;
            folderManager.showFiles((ArrayList<FileItem>) result, pair.first, pair.second);
        }
    }

    public void onFolderChanged(boolean isSuccess, File parent, boolean isRoot) {
        if (!isSuccess) {
            ToastUtils.show(activity, Toast.LENGTH_LONG, activity.getResources().getString(R.string.source_not));
        }
        // Even after a failure and its long toast, parent is still listed, so the list is redrawn
        // either way.
        runInBackground(new Pair<>(parent, isRoot));

    }


    @Override
    public Object processInBackground(Object arg) {
        // The argument shapes must match onBackgroundResult. Only pair.first is used here; the
        // Boolean is read only when the result is shown.
        if (arg == null) {
            return folderManager.listFiles(folderManager.currentFile);
        }
        @SuppressWarnings("unchecked")
        Pair<File, Boolean> pair = (Pair<File, Boolean>) arg;
        return folderManager.listFiles(pair.first);
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        PlayerManager playerManager = PlayerManager.getInstance();
        Audio playingAudio = playerManager.getCurrentAudio();
        boolean stopped = !playerManager.isActive();
        // The row is searched only when the list has rows. A result of -1 means the current audio
        // is not in this folder, so nothing is redrawn; otherwise only that row's play-state views
        // are updated.
        if (adapter.getDataCount() > 0) {
            int position = adapter.indexOfPath(playingAudio.data);
            if (position != -1) {
                adapter.notifyItemChanged(position, new ItemPlayStateEvent(true, stopped, playing));
            }
        }
    }

    @Override
    public void onAudioChanged(Audio audio) {
        adapter.setPlayingPath(audio.data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the presenter's context and callback drops its links to the activity and to
        // this fragment once it is destroyed, and removing the listener stops player callbacks
        // from reaching it.
        if (folderManager != null) {
            folderManager.context = null;
            folderManager.callback = null;
        }
        PlayerManager.getInstance().listeners.remove(this);
    }

    /**
     * Binds FileItem rows. Full binds go through bindItem, while play-state changes arrive as
     * ItemPlayStateEvent payloads. selectedPosition remembers which row is marked as the current
     * audio.
     */
    public class FolderAdapter extends BaseGridAdapter {

        public List<FileItem> items = new ArrayList<>();
        public LayoutInflater inflater;
        /**
         * Index of the row marked as the current audio, or -1 when there is none.
         */
        public int selectedPosition = -1;

        public FolderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getDataCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public void bindItem(BaseGridAdapter.ItemViewHolder holder, int position) {
            ItemHolder viewHolder = (ItemHolder) holder;
            FileItem item = items.get(position);
            viewHolder.position = position;
            // An empty file name falls to the "Unknown" branch, which sets no icon or size text
            // for that row.
            if (!TextUtils.isEmpty(item.file.getName())) {
                // Size text is shown only for storage roots; other rows hide it.
                viewHolder.sizeText.setVisibility(item.isRoot ? View.VISIBLE : View.GONE);
                String showName;
                if (item.isRoot) {
                    // the first two roots are internal storage and SD card
                    showName = item.file.getPath();
                    List<String> rootPaths = folderManager.rootPaths;
                    if (rootPaths != null) {
                        if (rootPaths.size() > 0 && rootPaths.get(0) != null && rootPaths.get(0).equals(showName)) {
                            showName = folderManager.context.getResources().getString(R.string.storage_tip);
                        } else if (rootPaths.size() > 1 && rootPaths.get(1) != null && rootPaths.get(1).equals(showName)) {
                            showName = folderManager.context.getResources().getString(R.string.sd_storage_tip);
                        }
                    }
                } else {
                    showName = item.file.getName();
                }
                viewHolder.nameText.setText(showName);
                // Every row starts with the folder icon. Only a root whose path equals rootPaths
                // entry 0 or 1 gets the internal-storage or SD icon.
                int iconRes = R.drawable.ic_folder;
                if (item.isRoot) {
                    String rootPath = item.file.getPath();
                    List<String> rootPaths = folderManager.rootPaths;
                    if (rootPaths != null) {
                        if (rootPaths.size() > 0 && rootPaths.get(0) != null && rootPaths.get(0).equals(rootPath)) {
                            iconRes = R.drawable.ic_internal_storage;
                        } else if (rootPaths.size() > 1 && rootPaths.get(1) != null && rootPaths.get(1).equals(rootPath)) {
                            iconRes = R.drawable.ic_sd;
                        }
                    }
                }
                viewHolder.icon.setImageResource(iconRes);
                // A root that matches no entry in rootPaths keeps the size text "0".
                if (item.isRoot) {
                    // used / total space of the storage root
                    String rootPath = item.file.getPath();
                    String sizeText = "0";
                    List<String> rootPaths = folderManager.rootPaths;
                    if (rootPaths != null) {
                        for (String root : rootPaths) {
                            if (rootPath != null && folderManager.rootPaths.size() > 0 && root.equals(rootPath)) {
                                Context context = folderManager.context;
                                // The block difference is cast to long before it is multiplied, so
                                // large volumes do not overflow int. Example: 1,000 blocks with
                                // 400 available at 4,096 bytes each gives used 600 × 4,096 =
                                // 2,457,600 bytes and total 4,096,000 bytes, shown as "used /
                                // total" after formatFileSize.
                                StatFs usedStat = new StatFs(rootPath);
                                usedStat.restat(rootPath);
                                String used = AndroidUtils.formatFileSize(context,
                                        (long) (usedStat.getBlockCount() - usedStat.getAvailableBlocks()) * usedStat.getBlockSize());
                                StatFs totalStat = new StatFs(rootPath);
                                totalStat.restat(rootPath);
                                sizeText = used + " / " + AndroidUtils.formatFileSize(context, (long) totalStat.getBlockCount() * totalStat.getBlockSize());
                                break;
                            }
                        }
                    }
                    viewHolder.sizeText.setText(sizeText);
                }
            } else {
                viewHolder.nameText.setText("Unknown");
            }
            // Folders show only the folder icon, while files hide it and show the menu button and
            // audio layout. The play image and item image are reset on every bind, so a recycled
            // holder does not keep the previous row's play state.
            boolean isFolder = item.file.isDirectory();
            viewHolder.menuButton.setVisibility(isFolder ? View.GONE : View.VISIBLE);
            viewHolder.itemLayout.setVisibility(isFolder ? View.GONE : View.VISIBLE);
            viewHolder.icon.setVisibility(isFolder ? View.VISIBLE : View.GONE);
            viewHolder.playImage.setVisibility(View.GONE);
            viewHolder.itemImage.setImageResource(R.drawable.vector_music_icon);

            if (!isFolder) {
                // File rows are matched by path in AudioQueryDao. On a match the audio's display
                // name replaces the file name and its play state is applied; otherwise audio is
                // null, and the menu button then shows the invalid-file toast.
                viewHolder.audio = AudioQueryDao.getInstance().findByPath(item.file.getPath());
                if (viewHolder.audio != null) {
                    viewHolder.nameText.setText(viewHolder.audio.getDisplayName());
                    PlayerManager playerManager = PlayerManager.getInstance();
                    boolean stopped = !playerManager.isActive();
                    viewHolder.updatePlayState(viewHolder.audio.equals(playerManager.getCurrentAudio()), stopped, playerManager.isPlaying());
                }
            }
        }

        @Override
        public BaseGridAdapter.ItemViewHolder createItem(ViewGroup parent, int viewType) {
            return new ItemHolder(inflater.inflate(R.layout.fragment_folder_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> list) {
            BaseGridAdapter.ItemViewHolder itemHolder = (BaseGridAdapter.ItemViewHolder) holder;
            // An empty payload list means a full bind at the holder's layout position. Otherwise
            // only ItemPlayStateEvent payloads are applied, and any other payload objects are
            // ignored.
            if (list.isEmpty()) {
                bindItem(itemHolder, itemHolder.getLayoutPosition());
            } else {
                for (Object obj : list) {
                    if (obj instanceof ItemPlayStateEvent) {
                        ItemPlayStateEvent event = (ItemPlayStateEvent) obj;
                        ((ItemHolder) itemHolder).updatePlayState(event.hasFocus, event.isStopped, event.isPlaying);
                    }
                }
            }
        }

        /**
         * The old row is first reset with (false, true, false), which hides its play image, and
         * then the new row is marked. The search runs only when rows exist, so with an empty list
         * selectedPosition keeps its previous value.
         */
        public void setPlayingPath(String path) {
            if (selectedPosition != -1) {
                notifyItemChanged(selectedPosition, new ItemPlayStateEvent(false, true, false));
            }
            if (getDataCount() > 0) {
                selectedPosition = indexOfPath(path);
            }
            if (selectedPosition != -1) {
                PlayerManager playerManager = PlayerManager.getInstance();
                notifyItemChanged(selectedPosition, new ItemPlayStateEvent(true, !playerManager.isActive(), playerManager.isPlaying()));
            }
        }

        /**
         * Linear search comparing full paths that returns the first match or -1. path must be
         * non-null, since equals is called on it.
         */
        public final int indexOfPath(String path) {
            for (int i = 0; i < items.size(); i++) {
                FileItem item = items.get(i);
                if (path.equals(item.file.getPath())) {
                    return i;
                }
            }
            return -1;
        }
    }

    public class ItemHolder extends BaseGridAdapter.ItemViewHolder implements View.OnClickListener {
        public ImageView icon;
        public TextView nameText;
        public TextView sizeText;
        public SimplePlayImage playImage;
        public ImageView menuButton;
        public RelativeLayout itemLayout;
        public ImageView itemImage;
        /**
         * Copied in bindItem and passed to the presenter's onItemClick.
         */
        public int position;
        /**
         * Set in bindItem for file rows from the DAO lookup. It is read for the play icon and for
         * the menu dialog.
         */
        public Audio audio;

        /**
         * Three outcomes: selected, not stopped and playing shows the animated play image with a
         * pause icon; selected, not stopped and paused shows the audio icon with the play image
         * visible; anything else shows the audio icon and hides the play image. The second
         * parameter carries the "stopped" flag.
         */
        public void updatePlayState(boolean selected, boolean update, boolean play) {
            if (selected && !update) {
                if (play) {
                    playImage.setVisibility(View.VISIBLE);
                    playImage.startAnimation();
                    itemImage.setImageResource(R.drawable.vector_main_pause);
                    // Returning here keeps the animating state set by startAnimation; every other
                    // path clears it below.
                    return;
                } else {
                    itemImage.setImageResource(AndroidUtils.getAudioIconRes(audio));
                    playImage.setVisibility(View.VISIBLE);
                }
            } else {
                itemImage.setImageResource(AndroidUtils.getAudioIconRes(audio));
                playImage.setVisibility(View.GONE);
            }
            playImage.animating = false;
        }

        public ItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_tree_img);
            nameText = itemView.findViewById(R.id.item_tree_text);
            sizeText = itemView.findViewById(R.id.item_size_text);
            playImage = itemView.findViewById(R.id.item_tree_sing);
            menuButton = itemView.findViewById(R.id.item_tree_menu);
            // The menu button, the whole row and the item layout all route to onClick, which tells
            // them apart by the view it receives.
            menuButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemLayout = itemView.findViewById(R.id.list_item_layout);
            itemImage = itemView.findViewById(R.id.list_item_image);
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view == menuButton) {
                if (audio == null) {
                    ToastUtils.show(activity, Toast.LENGTH_LONG, getString(R.string.invalid_file));
                } else {
                    ItemMoreDialog.newInstance(this.audio).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                }
            } else {
                // A tap on the item layout passes false and a tap elsewhere on the row passes
                // true, together with the last visible list position.
                boolean clickIcon = view == itemLayout;
                folderManager.onItemClick(!clickIcon, position, layoutManager.findLastVisibleItemPosition());
            }
        }
    }
}
