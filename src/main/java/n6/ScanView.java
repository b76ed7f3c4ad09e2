/*
 * ScanPresenter calls showFolder on its callback executor once a folder's children are cached.
 */
package n6;

/**
 * The screen ScanPresenter drives.
 */
public interface ScanView {
    /**
     * Shows the children of folder; restoreScroll is true when coming back up from a child.
     */
    void showFolder(FolderItem folder, boolean restoreScroll);

    void loadAudioSets();
}
