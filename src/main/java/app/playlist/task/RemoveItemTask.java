package app.playlist.task;

import com.prisario.mix.data.AudioItem;

import app.mixer.media.library.store.PlaylistStore;

/**
 * Removes one item from the queue's playlist set in PlaylistStore; PlayQueue.removeItem posts this
 * task to the IO executor after removing the item in memory.
 */
public final class RemoveItemTask implements Runnable {
    public final PlayQueue editor;
    public final AudioItem item;

    @Override
    public final void run() {
        PlaylistStore.getInstance().removeItem(this.item, this.editor.playlistSet);
    }

    public RemoveItemTask(PlayQueue editor, AudioItem item) {
        this.editor = editor;
        this.item = item;
    }
}
