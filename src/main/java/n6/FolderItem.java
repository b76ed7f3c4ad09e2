/*
 * Folder node of the scan tree that links to its parent and always answers true from isFolder. The
 * root has a null parent; ScanPresenter fills children once and reuses them when the folder is
 * opened again.
 */
package n6;

import java.util.List;

/**
 * A folder of the scan-folder tree. children stays null until the folder is first opened;
 * scrollPosition/scrollOffset keep where the list stood when a child folder was entered.
 * iconRes 0 means no icon of its own.
 */
public class FolderItem extends ScanItem {
    public final FolderItem parent;
    public List<ScanItem> children;
    public int iconRes;
    public int scrollPosition;
    public int scrollOffset;

    public FolderItem(FolderItem parent) {
        this.parent = parent;
    }

    @Override
    public boolean isFolder() {
        return true;
    }
}
