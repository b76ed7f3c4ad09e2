/*
 * A confirmation dialog for clearing the play queue. Both buttons close it. OK also empties the
 * in-memory queue, posts a task to clear the stored rows, and asks the library to reload its
 * items.
 */
package app.mix.main.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import app.core.mix.library.MusicLibrary;
import app.playlist.task.ClearPlaylistTask;
import app.playlist.task.PlayQueue;
import app.playlist.task.SearchEvent;
import ui.base.BaseDialogFragment;
import music.mixer.audio.effect.dj.mixer.R;

/**
 * Asks before emptying the queue; OK removes every queued song from the list and from the store.
 */
public class ClearListDialog extends BaseDialogFragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            dismissAllowingStateLoss();
        } else if (id == R.id.dialog_button_ok) {
            // Dismissing comes first, so the dialog closes even when nothing is cleared below.
            dismissAllowingStateLoss();
            PlayQueue queue = MusicLibrary.getInstance().playQueue;
            // If the queue has not reached STATE_LOADED, the dialog just closes and nothing is
            // cleared.
            if (queue.state.get() != PlayQueue.STATE_LOADED) {
                return;
            }
            // The in-memory list is emptied here on the click thread, while ClearPlaylistTask is
            // handed to the queue to run.
            queue.items.clear();
            queue.post(new ClearPlaylistTask(queue));
            MusicLibrary.getInstance().post(new SearchEvent(SearchEvent.LOAD_ITEMS));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.dialog_clear_list, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The passed tag is ignored, and the dialog always registers as DialogClearList.
        super.show(manager, "DialogClearList");
    }
}
