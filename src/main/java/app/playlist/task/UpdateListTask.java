/*
 * Replaces the queue's items with the loaded list, then sets state 2 (STATE_LOADED) and posts a
 * LOAD_ITEMS event as code 0.
 */
package app.playlist.task;

import app.core.mix.library.MusicLibrary;

import java.util.List;

public final class UpdateListTask implements Runnable {
    public final PlayQueue editor;
    public final List items;

    @Override
    public final void run() {
        PlayQueue editor = this.editor;
        editor.items.clear();
        editor.items.addAll(this.items);
        // The list is filled before the state changes, so add and remove calls are refused until
        // the loaded items are in place.
        editor.state.set(2);
        MusicLibrary.getInstance().post(new SearchEvent(0));
    }

    public UpdateListTask(PlayQueue editor, List items) {
        this.editor = editor;
        this.items = items;
    }

}
