/*
 * Drives a folder browser for audio files on device storage. listFiles builds the rows for a
 * folder, or for the storage roots when no folder is current, and showFiles pushes such a list
 * into the FolderFragment's adapter, scroll position and path breadcrumb. onItemClick enters a
 * root or folder, plays or pauses a tapped audio file, or opens the trim screen, and pauses
 * playback before leaving the current view. currentFile, rootPaths, fileItems and positionStack
 * are shared across these calls: listFiles must fill rootPaths before onItemClick indexes it at
 * the root level.
 */
package app.ui.browser;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.FolderPathPathView;

import app.base.FileUtils;
import app.base.ToastUtils;
import app.model.file.FileItem;
import app.audio.dao.AudioQueryDao;
import app.ringtone.player.PlayerManager;
import app.folder.ui.FolderFragment;
import app.folder.ui.ScrollRunnable;
import app.ringtone.AudioNameSortComparator;
import app.ringtone.AudioNameComparator;
import app.ui.browser.filter.AudioFormats;
import app.privacy.AndroidUtils;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class FileBrowserPresenter {
    public Context context;
    public File currentFile;
    public ArrayList<String> rootPaths = new ArrayList<String>();
    public ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
    /**
     * When true, the next showFiles scrolls to the position popped from positionStack instead of
     * 0.
     */
    public boolean restorePosition;
    /**
     * The storage root the shown folder lies in; null while the root list is shown.
     */
    public File rootFile;

    // 存储设备的根路径
    public List<String> storagePaths;
    /**
     * Scroll positions with the newest at index 0; onItemClick pushes one on entering a folder and
     * showFiles pops it while restoring.
     */
    public List<Integer> positionStack = new ArrayList<Integer>();

    public FileBrowserPresenter(Context context) {
        this.context = context;
        // Read once here for reload and the breadcrumb labels, while listFiles reads the paths
        // again each time it shows the roots.
        storagePaths = AppUtils.getStoragePaths(context);
    }

    /**
     * Has no methods; the code casts the callback to FolderFragment to reach its adapter and
     * views.
     */
    public interface Callback {
    }

    public Callback callback;

    /**
     * Copies files into fileItems and makes f the current folder; backspace true marks a move
     * back, which adds no breadcrumb segment.
     */
    public void showFiles(ArrayList<FileItem> files, File f, boolean backspace) {
        this.fileItems.clear();
        this.fileItems.addAll(files);
        for (FileItem fileItem : files) {
            if (fileItem != null && fileItem.isRoot) {
                break;
            }
        }
        currentFile = f;

        int listviewPosition = 0;
        int resultFlag = 0;
        // Example: positionStack [7, 2] with 5 items pops 7, and because 7 > 5 the list scrolls to
        // 0 instead.
        if (restorePosition) {
            int allCount = fileItems.size();
            if (positionStack.size() > 0) {
                listviewPosition = positionStack.get(0);
                positionStack.remove(0);
            }
            if (listviewPosition > allCount) {
                listviewPosition = 0;
            }
        }
        // A null folder means the roots are shown; resultFlag records this so the breadcrumb can
        // be cleared below.
        if (null == currentFile) { // 根目录
            resultFlag = 1;
        } else if (!f.isDirectory()) { // 不是文件夹
            currentFile = currentFile.getParentFile();
            listviewPosition = -1;
        }
        if (callback != null) {
            // The callback is expected to be a FolderFragment; any other implementation fails
            // this cast.
            FolderFragment fragment = (FolderFragment) callback;
            FolderFragment.FolderAdapter adapter = fragment.adapter;
            adapter.items = fileItems;
            adapter.notifyDataSetChanged();
            // Marks the row whose path matches the player's current audio.
            fragment.adapter.setPlayingPath(PlayerManager.getInstance().getCurrentAudio().data);
            if (fragment.adapter.getDataCount() == 0) {
                fragment.emptyHelper.showEmpty();
            } else {
                fragment.emptyHelper.showList();
            }
            if (listviewPosition >= 0) {
                fragment.recyclerView.post(new ScrollRunnable(fragment, listviewPosition));
            }
            int dividerVisibility = View.VISIBLE;
            // The breadcrumb is emptied and hidden only at the root level while the path view is
            // in back state; otherwise it stays visible and may gain a segment.
            if (resultFlag != 0 && fragment.pathView.backState) {
                fragment.pathView.removeAllViews();
                dividerVisibility = View.GONE;
                fragment.pathView.setVisibility(View.GONE);
            } else {
                fragment.pathView.setVisibility(View.VISIBLE);
                // A segment is added only on forward moves and only when the last segment is not
                // already this path, so showing the same folder twice adds one segment.
                if (!backspace && (fragment.pathView.getLastPathName() == null
                        || !fragment.pathView.getLastPathName().equals(currentFile.getPath()))) {
                    String path = currentFile.getPath();
                    String pathName = null;
                    // 第一级路径显示为存储设备名称
                    if (fragment.pathView.getChildCount() == 0) {
                        FileBrowserPresenter presenter = fragment.folderManager;
                        List<String> paths = presenter.storagePaths;
                        if (paths != null) {
                            if (paths.size() > 0 && paths.get(0) != null && paths.get(0).equals(path)) {
                                pathName = presenter.context.getResources().getString(R.string.storage_tip);
                            } else if (paths.size() > 1 && paths.get(1) != null && paths.get(1).equals(path)) {
                                pathName = presenter.context.getResources().getString(R.string.sd_storage_tip);
                            }
                        }
                    }
                    // Any other path shows its last name, so /storage/x/Music shows Music.
                    if (pathName == null) {
                        pathName = new File(path).getName();
                    }
                    FolderPathPathView pathView = fragment.pathView;
                    pathView.backState = false;
                    View textView = pathView.getTextView();
                    TextView view = textView.findViewById(R.id.path_text);
                    // The tag keeps the full path while the text shows only the label.
                    view.setTag(path);
                    view.setText(pathName);
                    textView.setOnClickListener(pathView);
                    pathView.addView(textView);
                    // Back state holds only while the breadcrumb has at most one segment.
                    fragment.pathView.setBackState(fragment.pathView.getChildCount() <= 1);
                }
            }
            fragment.treeLine.setVisibility(dividerVisibility);
        }

    }

    /**
     * With no current folder or a null argument, returns one root item per storage path; otherwise
     * returns the visible entries of the folder, folders first.
     */
    public ArrayList<FileItem> listFiles(File file) {
        ArrayList<FileItem> listResult = new ArrayList<>();

        if (currentFile == null || file == null) {
            rootPaths.clear();
            rootPaths.addAll(AppUtils.getStoragePaths(context));
            // Falls back to the primary external storage directory, so the root list always has at
            // least one item.
            if (rootPaths.isEmpty()) {
                rootPaths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
            }
            for (String path : rootPaths) {
                FileItem fileItem = new FileItem();
                fileItem.file = new File(path);
                fileItem.isRoot = true;
                listResult.add(fileItem);
            }
        } else {
            // A file argument lists its parent folder instead.
            if (!file.isDirectory()) {
                file = file.getParentFile();
            }
            String[] suffixs = AudioFormats.EXTENSIONS;
            {
                ArrayList<FileItem> files = new ArrayList<>();
                ArrayList<FileItem> tempList = new ArrayList<>();
                ArrayList<FileItem> folders = new ArrayList<>();
                if (file != null) {
                    File[] tempArray = file.listFiles();
                    // A null or empty listing, as File.listFiles gives for an unreadable folder,
                    // yields an empty result.
                    if (tempArray != null && tempArray.length != 0) {
                        for (File tempFile : tempArray) {
                            if (tempFile == null) {
                                continue;
                            }
                            String tempName = tempFile.getName();

                            // Names starting with a dot are skipped, for files and folders alike.
                            if(!tempName.startsWith(".")) {

                                if (!tempFile.isDirectory()) {

                                    // Files are kept only when isInExcludedList returns true for
                                    // their extension; every visible folder is kept.
                                    if (AndroidUtils.isInExcludedList(FileUtils.getFileExtension(tempFile.getAbsolutePath(), false))) {
                                        FileItem fileItem = new FileItem();
                                        fileItem.file = tempFile;
                                        fileItem.file.length();
                                        tempList.add(fileItem);
                                    }
                                }
                                else {
                                    FileItem fileItem = new FileItem();
                                    fileItem.file = tempFile;
                                    folders.add(fileItem);
                                }
                            }
                        }
                        // 排序
                        Collections.sort(tempList, new AudioNameSortComparator());
                        Collections.sort(folders, new AudioNameComparator());
                        // Folders sorted by AudioNameComparator come first, then files sorted by
                        // AudioNameSortComparator.
                        files.addAll(folders);
                        files.addAll(tempList);
                    }
                }
                listResult.addAll(files);
            }
        }
        return listResult;
    }

    /**
     * Handles a tap on row position; topPosition is the scroll position saved if the tap enters a
     * folder, and isTrim chooses the trim screen over playback.
     */
    public void onItemClick(boolean isTrim, int position, int topPosition) {
        restorePosition = false;
        // At the root level the index refers to rootPaths, elsewhere to fileItems; an index past
        // the end is ignored.
        if (null == currentFile) { // 根目录
            if (position >= rootPaths.size()) {
                return;
            }
            currentFile = new File(rootPaths.get(position));
            // A tap in the root list also records which storage root the browsing is under.
            rootFile = currentFile;
        } else {
            if (position >= fileItems.size()) {
                return;
            }
            currentFile = fileItems.get(position).file;
        }
        // 不存在
        if (!currentFile.exists()) {
            // An entry that no longer exists pauses playback and has the fragment show its parent
            // folder.
            stopPlayback();
            if (callback != null) {
                ((FolderFragment) callback).onFolderChanged(false, new File(currentFile.getParent()), false);
            }
            return;
        }
        // 是文件夹
        if (currentFile.isDirectory()) {
            stopPlayback();
            if (callback != null) {
                ((FolderFragment) callback).onFolderChanged(true, currentFile, false);
            }
            // Inserted at index 0, so the most recent folder's position is the first one popped.
            positionStack.add(0, topPosition);
        } else { // 是文件
            Audio audio;
            // Only files that AudioQueryDao finds by path can be played or trimmed; any other file
            // shows a toast.
            audio = AudioQueryDao.getInstance().findByPath(currentFile.getPath());
            if (audio == null) {
                stopPlayback();
                // 没有该文件的信息，且不能播放
                ToastUtils.show(context, 1, context.getString(R.string.invalid_file));
                return;
            } else {

                if (!isTrim) {
                    // Tapping the audio already loaded toggles play and pause; a different audio
                    // becomes selectedAudio and is prepared and started.
                    if (audio.equals(PlayerManager.getInstance().getCurrentAudio())) {
                        PlayerManager.getInstance().togglePlay();
                    } else {
                        PlayerManager manager = PlayerManager.getInstance();
                        manager.selectedAudio = audio;
                        manager.player.prepareAndStart(audio, true, new PlayerManager.PrepareCallback(manager, audio));
                    }
                } else {
                    // Playback is paused before the trim screen opens.
                    stopPlayback();
                    AudioTrimActivity.open(context, audio); // 弹出裁剪页面
                }
            }
        }
    }

    /**
     * Before stepping back: a file in currentFile is replaced by its folder, and the storage root
     * is looked up again.
     */
    public void goUp() {
        if (currentFile != null && currentFile.isFile()) {
            currentFile = currentFile.getParentFile();
        }
        reload();
    }

    /**
     * After currentFile was set from outside, finds the storage root it lies in.
     */
    public void reload() {
        rootFile = null;
        if (currentFile != null && storagePaths != null) {
            String path = currentFile.getAbsolutePath();
            for (String root : storagePaths) {
                // The separator check keeps /storage/ab from matching root /storage/a; the first
                // root that matches wins.
                if (root != null && (path.equals(root) || path.startsWith(root + File.separator))) {
                    rootFile = new File(root);
                    break;
                }
            }
        }
    }

    /**
     * Pauses the player rather than stopping it, and only while it is playing.
     */
    public final void stopPlayback() {
        if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().player.pause();
        }
    }
}
