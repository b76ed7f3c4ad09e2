package aa;

import java.io.File;

import n6.FolderItem;

/**
 * Decides which entries of a directory become rows of the scan-folder tree.
 */
public abstract class DirectoryTreeFilter {
    /**
     * Returns the row for file under parent, or null to leave the file out.
     */
    public abstract FolderItem createFolderItem(FolderItem parent, File file);
}
