/*
 * Screen for browsing storage folders and ticking the ones to scan. ScanPresenter walks the
 * directory tree through FolderFilter and calls showFolder for each folder opened. Meanwhile,
 * ScanTask groups the library's songs off the main thread so each row can show how many songs lie
 * under its path. Paths chosen earlier arrive in the "selectPaths" extra, checkboxes add or remove
 * paths, and the scan button returns the set with RESULT_OK. Back moves up the folder tree before
 * leaving the screen.
 */
package com.prisario.music.activity;

import aa.DirectoryTreeFilter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItemSet;
import com.prisario.mix.view.SelectBox;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import app.base.AppContext;
import app.base.ResUtils;
import app.privacy.AndroidUtils;
import app.style.Theme;
import app.style.ThemeManager;
import app.style.ThemeViewCallback;
import app.util.AppUtils;
import d.f.b.thread.AppConfig;

import v6.ResourceProvider;

import music.mixer.audio.effect.dj.mixer.R;

import n6.FolderItem;
import n6.ScanItem;
import n6.ScanPresenter;
import n6.ScanView;

public class ScanSettingActivity extends BaseDJMusicActivity implements ScanView, ThemeViewCallback {

    public static final int REQUEST_CODE = 0;

    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public SettingAdapter adapter;
    public LinearLayoutManager layoutManager;
    public ScanPresenter presenter;
    /**
     * Filled only by ScanResultRunnable on the UI thread, with every non-null path ending in "/".
     * onBindViewHolder reads it to count songs per row.
     */
    public final ArrayList<AudioItemSet> audioSets = new ArrayList<>();
    /**
     * Keeps the order in which paths were added and drops duplicates. Checkbox changes and the
     * incoming extra are its only writers here.
     */
    public final LinkedHashSet<String> selectedPaths = new LinkedHashSet<>();

    @Override
    public void applySystemBarStyle(Theme skinInfo) {
        super.applySystemBarStyle(skinInfo);
        ThemeManager.getInstance().applyToTree(rootView, skinInfo, this);
        if (toolbar != null) {
            // Subtitle is black at about 54% opacity (0x8A of 0xFF) on light themes and white at
            // about 70% (0xB3) otherwise.
            toolbar.setSubtitleTextColor(skinInfo.isLightTheme() ? 0x8A000000 : 0xB3FFFFFF);
        }
    }

    @Override
    public boolean onTagMatched(Theme skinInfo, Object tag, View view) {
        // Only the view tagged "scanButton" gets an outlined rounded background built from 4dp and
        // 1.5dp sizes and the theme's debug and pressed colors, plus text in the debug color. It
        // returns true only for that tag.
        if ("scanButton".equals(tag)) {
            view.setBackground(AndroidUtils.createStrokedRoundRectBackground(AndroidUtils.dpToPx(view.getContext(), 4), AndroidUtils.dpToPx(view.getContext(), 1.5f), skinInfo.getDebugColor(), 0, skinInfo.getPressedColor()));
            ((TextView) view).setTextColor(skinInfo.getDebugColor());
            return true;
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_setting;
    }

    @Override
    public void showFolder(FolderItem folder, boolean scrollPosition) {
        // A folder with no parent is the root, so it shows the generic title and clears the
        // subtitle.
        if (folder.parent == null) {
            toolbar.setTitle(R.string.scan_specified_folder);
            toolbar.setSubtitle(null);
        } else {
            toolbar.setTitle(folder.name);
            toolbar.setSubtitle(folder.path);
        }
        // The adapter shares the folder's own children list rather than a copy.
        adapter.items = folder.children;
        adapter.notifyDataSetChanged();
        // True when going back up: onClick saves the scroll position into the presenter before
        // opening a child with false, and onBackPressed reopens the parent with true, so the list
        // returns to where it was.
        if (scrollPosition) {
            FolderItem current = presenter.currentFolder;
            layoutManager.scrollToPositionWithOffset(current.scrollPosition, current.scrollOffset);
        }
    }

    @Override
    public void onBackPressed() {
        // 有上级目录时先返回上级目录
        FolderItem parent = presenter.currentFolder.parent;
        // At the root there is no parent, so back falls through and leaves the screen.
        if (parent != null) {
            presenter.openFolder(parent, true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        // The status bar spacer is sized only when the screen is not full screen.
        if (!isFullScreen()) {
            ResUtils.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        }
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_specified_folder);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SettingAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        findViewById(R.id.scan_setting_path_start).setOnClickListener(v -> {
            Intent intent = new Intent();
            // Sent as an ArrayList in selection order, the same form onPreCreate reads back.
            intent.putExtra("selectPaths", new ArrayList<String>(selectedPaths));
            setResult(RESULT_OK, intent);
            finish();
        });

        // The presenter gets runOnUiThread as its callback and this activity as its view before
        // start is called.
        presenter = new ScanPresenter(new FolderFilter());
        presenter.callback = this::runOnUiThread;
        presenter.view = this;
        presenter.attach(this);
        presenter.start();
        // Song counts load in parallel with the folder walk. Rows show 0 until ScanResultRunnable
        // replaces audioSets and refreshes the list.
        loadAudioSets();
    }

    @Override
    public void loadAudioSets() {
        // Each call starts a new ScanTask on the IO executor, which posts its result back through
        // runOnUiThread.
        AppConfig.getIoExecutor().execute(new ScanTask(this));
    }

    @Override
    public void onDestroy() {
        // Null when initView never ran.
        if (presenter != null) {
            // Released only once a presenter exists.
            presenter.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onPreCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // Duplicate paths in the incoming list collapse into one entry of the set.
            ArrayList<String> selectPaths = intent.getStringArrayListExtra("selectPaths");
            if (selectPaths != null) {
                selectedPaths.addAll(selectPaths);
            }
        }
        return super.onPreCreate(savedInstanceState);
    }


    /**
     * Row for one folder or file. The item field is set on each bind, and both listeners act on
     * whatever item the row currently shows.
     */
    public final class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SelectBox.OnSelectChangedListener {
        public final SelectBox checkBox;
        public final ImageView thumbnail;
        public final TextView titleView;
        public final TextView extraView;

        public ScanItem item;

        public SettingViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.scan_setting_item_checkbox);
            thumbnail = itemView.findViewById(R.id.scan_setting_item_image);
            titleView = itemView.findViewById(R.id.scan_setting_item_title);
            extraView = itemView.findViewById(R.id.scan_setting_item_extra);
            checkBox.setOnSelectChangedListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onBoostChanged(SelectBox box, boolean changed, boolean select) {
            // Only real changes touch the set: selecting adds the row's path and deselecting
            // removes it.
            if (changed) {
                if (select) {
                    selectedPaths.add(item.path);
                } else {
                    selectedPaths.remove(item.path);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Clicking a non-folder row does nothing. A folder first saves the current scroll
            // position, then opens without restoring one, so it starts at the top.
            if (item.isFolder()) {
                presenter.scrollPosition(layoutManager);
                presenter.openFolder((FolderItem) item, false);
            }
        }
    }

    public final class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {
        /**
         * Null until the first showFolder call.
         */
        public List<ScanItem> items;
        public final LayoutInflater inflater;

        public SettingAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            return AndroidUtils.sizeOf(items);
        }

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.activity_scan_setting_list_item, parent, false);
            return new SettingViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {
            ScanItem item = items.get(position);
            holder.item = item;
            if (item.isFolder()) {
                FolderItem folder = (FolderItem) item;
                int resId = folder.iconRes;
                // An iconRes of 0 means the folder has no icon of its own, so the default folder
                // vector is used.
                if (resId == 0) {
                    resId = R.drawable.vector_default_folder;
                }
                ImageView image = holder.thumbnail;
                // Skipped once the activity is destroyed. Otherwise any Glide request on the
                // recycled image view is cleared before the resource is set.
                if (!AppUtils.isActivityDestroyed(image.getContext())) {
                    Glide.with(image.getContext()).clear(image);
                    image.setImageResource(resId);
                }
            }
            // Recycled rows take their checkbox state from selectedPaths so they never keep
            // another row's state.
            boolean checked = selectedPaths.contains(item.path);
            holder.checkBox.setSelected(checked);
            holder.titleView.setText(item.name);
            String path;
            int count = 0;
            // 统计该目录下（含子目录）的歌曲数
            for (AudioItemSet set : audioSets) {
                path = set.path;
                // Prefix match, so nested folders count too. A set at "/sdcard/Music/Rock/" with
                // count 5 adds 5 to the row for "/sdcard/Music".
                if (path != null && path.startsWith(item.path)) {
                    count += set.count;
                }
            }
            String extra;
            // The shared cache loads Resources from the application on first use and reuses it
            // after that.
            ResourceProvider.ResourceCache provider = ResourceProvider.cache;
            if (provider.resources == null) {
                provider.resources = AppContext.getInstance().application.getResources();
            }
            // In right-to-left layouts the quantity string comes first and the number follows. In
            // left-to-right layouts a count of 3 gives "3", a space, then the quantity string.
            if (provider.resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                StringBuilder builder = new StringBuilder();
                if (provider.resources == null) {
                    provider.resources = AppContext.getInstance().application.getResources();
                }
                builder.append(provider.resources.getQuantityString(R.plurals.plurals_song, count));
                builder.append(" ");
                builder.append(count);
                extra = builder.toString();
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append(count);
                builder.append(" ");
                if (provider.resources == null) {
                    provider.resources = AppContext.getInstance().application.getResources();
                }
                builder.append(provider.resources.getQuantityString(R.plurals.plurals_song, count));
                extra = builder.toString();
            }
            holder.extraView.setText(extra);
        }
    }

    /**
     * Only visible directories become FolderItems, with their name and absolute path. Returning
     * null for files and hidden directories keeps them out of the tree.
     */
    public static final class FolderFilter extends DirectoryTreeFilter {
        @Override
        public FolderItem createFolderItem(FolderItem parent, File file) {
            if (file.isDirectory() && !file.isHidden()) {
                FolderItem folder = new FolderItem(parent);
                folder.setName(file.getName());
                folder.setPath(file.getAbsolutePath());
                return folder;
            }
            return null;
        }
    }
}
