/*
 * Called once the storage operation ends, with its targets and a count. A positive count prunes
 * the shared MusicLibrary, its play queue and the PlaylistStore, then notifies once. A zero or
 * negative count only shows the failure toast.
 */
package app.audio.delete;

import com.prisario.mix.data.AudioItem;

import app.base.ToastUtils;
import app.core.mix.library.MusicLibrary;
import app.mix.dialog.DeleteResultListener;
import app.mixer.media.library.store.PlaylistStore;
import app.storage.model.UriTarget;
import app.storage.op.CancelSignal;
import app.storage.op.OperationTarget;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * Ends a song deletion: the songs whose files were deleted leave the library, the queue and the
 * playlists, and the user is told whether anything was deleted.
 */
public class DeleteCallback extends CancelSignal.ResultCallback {
    public final DeleteResultListener listener;

    public DeleteCallback(DeleteResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(List<OperationTarget<? extends UriTarget>> list, int count) {
        // Zero means nothing was deleted, so the library is left untouched.
        if (count > 0) {
            List<AudioItem> deleted = new ArrayList<>();
            for (OperationTarget<? extends UriTarget> target : list) {
                // Targets of any other type are skipped, so only songs are pruned.
                if (target.getTarget() instanceof AudioTarget) {
                    deleted.add(((AudioTarget) target.getTarget()).item);
                }
            }
            MusicLibrary library = MusicLibrary.getInstance();
            // Removes every entry equal to a collected item, so duplicates in the library go too.
            library.audioItems.removeAll(deleted);
            for (AudioItem item : deleted) {
                library.playQueue.removeItem(item);
                PlaylistStore.getInstance().removeItem(item);
            }
            // Listeners are notified once, after all removals, rather than once per song.
            library.notifyAudioItemsChanged();
            ToastUtils.showToast(listener.activity, R.string.delete_success);
        } else {
            ToastUtils.showToast(listener.activity, R.string.delete_failed);
        }
    }
}
