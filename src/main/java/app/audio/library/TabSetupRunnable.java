/*
 * Runnable that moves the library's pager to its saved page index without animation and shows the
 * sort menu item only on page 1.
 */
package app.audio.library;

import android.view.MenuItem;

public final class TabSetupRunnable implements Runnable {
    public final AudioLibraryFragment host;

    public TabSetupRunnable(AudioLibraryFragment host) {
        this.host = host;
    }

    @Override
    public final void run() {
        AudioLibraryFragment host = this.host;
        boolean sortVisible = false;
        host.viewPager.setCurrentItem(host.pagerIndex, false);
        // The visibility step is skipped while sortItem is null; the pager still moves.
        if (host.sortItem != null) {
            MenuItem menuItem = host.sortItem;
            if (host.pagerIndex == 1) {
                sortVisible = true;
            }
            menuItem.setVisible(sortVisible);
        }
    }
}
