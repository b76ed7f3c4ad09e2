/*
 * start builds a root with no path whose children are the storage volumes, then opens it.
 * openFolder shows cached children at once, or lists them on the IO executor and delivers the
 * result through callback. context, view and callback must be set before start (context through
 * attach, the others by assignment). release drops the view so that late results are not shown.
 * currentFolder is the folder opened last; it filters out stale results and receives the scroll
 * state.
 */
package n6;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import aa.DirectoryTreeFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;

import app.util.AppUtils;
import d.f.b.thread.AppConfig;
import music.mixer.audio.effect.dj.mixer.R;

/**
 * Browses the folder tree of the storage volumes for the scan-folder screen. The root (no parent)
 * lists the storage volumes; a folder's children are listed through the filter on an IO thread
 * the first time it is opened and handed to the view through callback (the UI thread).
 */
public class ScanPresenter {
    public final DirectoryTreeFilter filter;
    public Executor callback;
    public ScanView view;
    public Context context;
    public FolderItem root;
    public FolderItem currentFolder;

    public ScanPresenter(DirectoryTreeFilter filter) {
        this.filter = filter;
    }

    public void attach(Context context) {
        this.context = context;
    }

    public void start() {
        root = new FolderItem(null);
        currentFolder = root;
        // Copied into a new list, so the fallback add below never changes the list that AppUtils
        // returned.
        List<String> paths = new ArrayList<>(AppUtils.getStoragePaths(context));
        if (paths.isEmpty()) {
            // As the folder browser does: the primary external storage when no volume is known.
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        List<ScanItem> volumes = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            // The filter may return null, and that volume is then skipped; i still counts it, so
            // names follow positions in paths, not in volumes.
            FolderItem volume = filter.createFolderItem(root, new File(paths.get(i)));
            if (volume != null) {
                // The first volume is the device storage, the second the SD card.
                if (i < 2) {
                    // With three paths, the third volume keeps the name the filter gave it.
                    volume.setName(context.getString(i == 0 ? R.string.storage_tip : R.string.sd_storage_tip));
                }
                volumes.add(volume);
            }
        }
        // Assigned before openFolder, so the root takes the cached branch and is shown at once
        // without IO.
        root.children = volumes;
        openFolder(root, false);
    }

    public void openFolder(final FolderItem folder, final boolean restoreScroll) {
        currentFolder = folder;
        // A non-null children list marks a folder as already listed; an empty list counts too, so
        // an empty folder is never listed twice.
        if (folder.children != null) {
            if (view != null) {
                view.showFolder(folder, restoreScroll);
            }
            return;
        }
        AppConfig.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the IO thread; only the filesystem is read here, and neither folder nor
                // view is touched until callback runs.
                final List<ScanItem> children = listChildren(folder);
                callback.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Cached even if the user has moved on, so opening this folder again needs
                        // no second listing.
                        folder.children = children;
                        // Shown only if the folder is still current; a result that arrives after
                        // another folder was opened, or after release, is not displayed.
                        if (view != null && currentFolder == folder) {
                            view.showFolder(folder, restoreScroll);
                        }
                    }
                });
            }
        });
    }

    public List<ScanItem> listChildren(FolderItem folder) {
        List<ScanItem> children = new ArrayList<>();
        // listFiles returns null for a missing or unreadable directory, which produces an empty
        // list instead of an error.
        File[] files = new File(folder.path).listFiles();
        if (files != null) {
            for (File file : files) {
                FolderItem item = filter.createFolderItem(folder, file);
                if (item != null) {
                    children.add(item);
                }
            }
        }
        Collections.sort(children, new Comparator<ScanItem>() {
            @Override
            public int compare(ScanItem a, ScanItem b) {
                // Sorted by name, ignoring case; for example, "alarms" comes before "Music". A
                // null name would throw here.
                return a.name.compareToIgnoreCase(b.name);
            }
        });
        return children;
    }

    /**
     * Keeps the first visible row of the current folder and its offset, for the way back.
     */
    public void scrollPosition(LinearLayoutManager layoutManager) {
        int position = layoutManager.findFirstVisibleItemPosition();
        View first = layoutManager.findViewByPosition(position);
        // An empty list gives position -1, which is clamped to 0; no view is found, so the offset
        // becomes 0. A row scrolled partly off the top gives a negative offset, such as -40.
        currentFolder.scrollPosition = Math.max(position, 0);
        currentFolder.scrollOffset = first == null ? 0 : first.getTop();
    }

    public void release() {
        // Only the view is cleared; IO work already in progress still finishes and fills children,
        // but nothing is shown.
        view = null;
    }
}
