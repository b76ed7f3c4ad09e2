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
        PlaylistStore.getInstance().removeItems(this.items, this.editor.playlistSet);
    }

    public RemoveItemsTask(PlayQueue editor, List items) {
        this.editor = editor;
        this.items = items;
    }
}
