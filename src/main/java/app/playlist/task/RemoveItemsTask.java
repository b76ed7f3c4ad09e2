package app.playlist.task;

import app.mixer.media.library.store.PlaylistStore;

import java.util.List;

/**
 * Deletes the given items from the store for the queue's playlistSet.
 */
public final class RemoveItemsTask implements Runnable {
    public final PlayQueue editor;
    public final List items;

    @Override
    public final void run() {
        PlayQueue editor = this.editor;
        List items = this.items;
        PlaylistStore.getInstance().removeItems(items, editor.playlistSet);
    }

    public RemoveItemsTask(PlayQueue editor, List items) {
        this.editor = editor;
        this.items = items;
    }
}
