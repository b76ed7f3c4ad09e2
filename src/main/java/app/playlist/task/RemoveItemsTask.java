package app.playlist.task;

import app.mixer.media.library.store.PlaylistStore;

import java.util.List;

/**
 * Hands the given items to PlaylistStore.removeItems, which adds the ones that the queue's
 * playlistSet does not hold yet.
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
