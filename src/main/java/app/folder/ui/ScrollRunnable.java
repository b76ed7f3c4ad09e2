/*
 * Scrolls the owner fragment's layout manager to a fixed position when run, so the scroll can be
 * posted for later.
 */
package app.folder.ui;

public final class ScrollRunnable implements Runnable {
    public final FolderFragment owner;
    public final int position;

    public ScrollRunnable(FolderFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run() {
        this.owner.layoutManager.scrollToPosition(this.position);
    }
}
