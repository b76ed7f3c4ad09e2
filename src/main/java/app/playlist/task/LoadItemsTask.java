/*
 * Loads the queue's items from PlaylistStore on whichever thread runs it, then posts an
 * UpdateListTask to the main handler, so the loaded list is put in place on the main handler's
 * thread.
 */
package app.playlist.task;

import com.prisario.mix.data.AudioItem;

import app.base.MainHandler;
import app.mixer.media.library.store.PlaylistStore;

import java.util.List;

public final class LoadItemsTask implements Runnable {
    public final PlayQueue editor;

    @Override
    public final void run() {
        PlayQueue editor = this.editor;
        List<AudioItem> items = PlaylistStore.getInstance().queryItems(editor.playlistSet);
        MainHandler mainHandler = MainHandler.getInstance();
        UpdateListTask task = new UpdateListTask(editor, items);
        mainHandler.handler.post(task);
    }

    public LoadItemsTask(PlayQueue editor) {
        this.editor = editor;
    }
}
