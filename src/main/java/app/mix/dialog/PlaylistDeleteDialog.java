/*
 * Confirmation dialog for deleting a playlist. The playlist comes from the AudioItemSet argument,
 * and its name fills the prompt. OK deletes the playlist row and its song links under one
 * acquire/release of the store's database helper, then reports the outcome with a toast. On
 * success it posts a PlaylistChangedEvent and backs out of the host screen.
 */
package app.mix.dialog;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.prisario.mix.data.AudioItemSet;

import ui.base.BaseDialogFragment;
import app.core.mix.library.MusicLibrary;
import app.mixer.media.library.store.PlaylistStore;
import audio.model.PlaylistChangedEvent;
import app.base.Logger;
import app.base.ToastUtils;
import music.mixer.audio.effect.dj.mixer.R;

public class PlaylistDeleteDialog extends BaseDialogFragment implements View.OnClickListener {

    public AudioItemSet itemSet;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            // Cancel only closes the dialog.
            dismissAllowingStateLoss();
        } else if (id == R.id.dialog_button_ok) {
            // The dialog closes before the delete runs, so the result is shown only as a toast.
            dismissAllowingStateLoss();
            PlaylistStore store = PlaylistStore.getInstance();
            boolean deleted;
            try {
                SQLiteDatabase database = store.dbHelper.acquire();
                // Matches the item's key against _id; removed is true only if at least one row
                // went.
                boolean removed = database.delete("playlist", "_id = " + itemSet.key, null) > 0;
                if (removed) {
                    // drop the songs that belonged to the removed playlist
                    database.delete("playlist_map", "p_id = " + itemSet.key, null);
                }
                deleted = removed;
            } catch (Exception e) {
                Logger.logException(store.getClass().getSimpleName(), e);
                deleted = false;
            } finally {
                // Releases the helper whether the delete succeeded or threw.
                store.dbHelper.release();
            }
            if (deleted) {
                ToastUtils.showToast(activity, R.string.delete_success);
                // Library listeners receive the change before the host activity backs out.
                MusicLibrary.getInstance().post(new PlaylistChangedEvent());
                activity.onBackPressed();
            } else {
                ToastUtils.showToast(activity, R.string.delete_failed);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        if (getArguments() != null) {
            itemSet = getArguments().getParcelable("AudioItemSet");
        }
        View view = inflater.inflate(R.layout.dialog_audio_item_delete, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        TextView deleteTip = view.findViewById(com.google.android.material.R.id.message);
        // The prompt is the delete_tip string formatted with the playlist name.
        deleteTip.setText(activity.getString(R.string.delete_tip,itemSet.name));
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The caller's tag is ignored and a fixed tag is always used.
        super.show(manager, "DialogPlayListDelete");
    }

}
