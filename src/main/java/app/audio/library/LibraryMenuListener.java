/*
 * Toolbar menu handler for the queue screen: the more item opens a popup for the queue's set,
 * anchored on the toolbar.
 */
package app.audio.library;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mix.base.BaseDJMusicActivity;

import java.util.Objects;

import music.mixer.audio.effect.dj.mixer.R;
import ui.popup.rotate.AudioListPopupMenu;

public final class LibraryMenuListener implements Toolbar.OnMenuItemClickListener {
    public final QueueTouchController host;

    public LibraryMenuListener(QueueTouchController host) {
        this.host = host;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        QueueTouchController host = this.host;
        Objects.requireNonNull(host);
        if (item.getItemId() == R.id.menu_more) {
            // The popup gets the adapter's current item list rather than the library queue; every
            // click returns true, even for unmatched ids.
            new AudioListPopupMenu((BaseDJMusicActivity) host.activity, host.audioSet, host.adapter.items).show(host.toolbar);
        }
        return true;
    }
}
