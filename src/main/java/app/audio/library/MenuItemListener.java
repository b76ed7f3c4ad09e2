/*
 * Toolbar menu handler for an audio list screen that picks an action by item id: sort opens a
 * popup under the sort icon, search pushes a new search fragment, and more opens a popup for the
 * item set.
 */
package app.audio.library;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mix.base.BaseDJMusicActivity;

import java.util.Objects;

import music.mixer.audio.effect.dj.mixer.R;
import ui.popup.rotate.AudioSetPopupMenu;
import ui.popup.rotate.SortPopupMenu;

public final class MenuItemListener implements Toolbar.OnMenuItemClickListener {
    public final AudioListFragment host;

    public MenuItemListener(AudioListFragment host) {
        this.host = host;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        AudioListFragment host = this.host;
        Objects.requireNonNull(host);
        if (item.getItemId() == R.id.menu_sort) {
            // The sort popup is anchored on the menu item's own toolbar view; if the toolbar has
            // no such view, nothing is shown.
            View anchor = host.toolbar.findViewById(item.getItemId());
            if (anchor != null) {
                new SortPopupMenu((BaseDJMusicActivity) host.activity).show(anchor);
            }
        } else if (item.getItemId() == R.id.menu_search) {
            ((BaseDJMusicActivity) host.activity).showFragment(SearchFragment.newInstance(null), true);
        } else if (item.getItemId() == R.id.menu_more && host.itemSet.id == -6) {
            // The more popup appears only when the item set's id is -6; for other sets that click
            // does nothing, yet like every branch it returns true.
            new AudioSetPopupMenu((BaseDJMusicActivity) host.activity, host.itemSet, host.adapter.items).show(host.toolbar);
        }
        return true;
    }
}
