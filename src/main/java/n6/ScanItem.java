/*
 * Base row type: plain entries answer false from isFolder, while FolderItem overrides it to return
 * true.
 */
package n6;

/**
 * One row of the scan-folder tree: a name shown to the user and the absolute path it stands for.
 */
public class ScanItem {
    public String name;
    public String path;

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isFolder() {
        return false;
    }
}
