/*
 * Toolbar menu handler for the audio library tabs: the sort item opens a sort popup anchored on
 * its own toolbar view, and the search item pushes a new search fragment onto the activity.
 */
package app.audio.library;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

import music.mixer.audio.effect.dj.mixer.R;
import ui.popup.rotate.SortPopupMenu;

public final class TabMenuListener implements Toolbar.OnMenuItemClickListener {
    public final AudioLibraryFragment host;

    public TabMenuListener(AudioLibraryFragment host) {
        this.host = host;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        AudioLibraryFragment host = this.host;
        Objects.requireNonNull(host);
        if (item.getItemId() == R.id.menu_sort) {
            // If the toolbar has no view for the sort item, no popup appears; all clicks, matched
            // or not, return true.
            View anchor = host.toolbar.findViewById(item.getItemId());
            if (anchor != null) {
                new SortPopupMenu(host.activity).show(anchor);
            }
        } else if (item.getItemId() == R.id.menu_search) {
            host.activity.showFragment(SearchFragment.newInstance(null), true);
        }
        return true;
    }
}
