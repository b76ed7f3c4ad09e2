/*
 * A Runnable that removes the menu's audio item from its set through PlaylistStore and shows a
 * success or failure toast. On success it also posts a GenreChangedEvent to MusicLibrary.
 * SongMenuPopup runs it on the IO executor.
 */
package ui.popup.rotate;

import app.base.ToastUtils;
import audio.model.GenreChangedEvent;
import app.core.mix.library.MusicLibrary;
import app.mixer.media.library.store.PlaylistStore;

import music.mixer.audio.effect.dj.mixer.R;

public final class RemoveFromListTask implements Runnable {

    public final SongMenuPopup menu;

    public RemoveFromListTask(SongMenuPopup songMenuPopup) {
        this.menu = songMenuPopup;
    }

    @Override
    public final void run() {
        SongMenuPopup menu = this.menu;
        boolean removed = PlaylistStore.getInstance().removeItem(menu.audioItem, menu.audioItemSet);
        ToastUtils.showToast(menu.activity, removed ? R.string.succeed : R.string.failed);
        // The event is posted only after a successful removal, so no change is announced when
        // removal fails.
        if (removed) {
            MusicLibrary.getInstance().post(new GenreChangedEvent(menu.audioItem, menu.audioItemSet));
        }
    }
}
