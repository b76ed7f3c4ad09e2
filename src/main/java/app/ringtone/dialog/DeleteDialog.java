/*
 * Asks the user to confirm deleting the audios passed under the "audioList" argument and, on OK,
 * queues their removal as a background task. onCreateView reads the list, falling back to an empty
 * one, and picks a singular or plural prompt. onClick then stops playback if needed, wraps every
 * audio as a LegacyAccessChecker over an AudioItem, and submits them to the shared TaskExecutor.
 * They travel in a CancelSignal carrying a MediaStoreDeleter listener and a DeleteCallback. Cancel
 * only dismisses.
 */
package app.ringtone.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import app.ringtone.player.PlayerManager;
import app.core.ringtone.browser.task.AudioItem;
import app.media.TaskExecutor;
import app.ringtone.audio.dialog.BaseDialogFragment;
import util.DeleteCallback;
import app.storage.model.UriTarget;
import app.storage.op.CancelSignal;
import app.storage.op.LegacyAccessChecker;
import app.storage.op.OperationTarget;
import app.storage.op.sync.MediaStoreDeleter;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class DeleteDialog extends BaseDialogFragment implements View.OnClickListener {
    public ArrayList<Audio> audioList;

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                dismissAllowingStateLoss();
                // With an empty list, OK just closes the dialog and no task is created.
                if (!this.audioList.isEmpty()) {
                    BaseActivity activity = this.activity;
                    List<Audio> list = audioList;
                    // stop playback first if one of the deleted audios is playing
                    PlayerManager player = PlayerManager.getInstance();
                    if (list.contains(player.getCurrentAudio())) player.stop();
                    DeleteCallback deleteCallback = new DeleteCallback(list, activity);
                    // run the deletion as a task, one item per audio
                    ArrayList<OperationTarget<? extends UriTarget>> items = new ArrayList<>();
                    for (Audio audio : list) {
                        AudioItem audioItem = new AudioItem(audio);
                        items.add(new LegacyAccessChecker<>(audioItem));
                    }
                    // Each audio becomes its own operation, so a deletion of three audios queues
                    // three items under one cancel signal, and the callback receives the whole
                    // list.
                    CancelSignal cancelSignal = new CancelSignal(activity, items);
                    // Listener and callback are assigned before execute, so the signal already
                    // carries both when the executor receives it.
                    cancelSignal.listener = new MediaStoreDeleter();
                    cancelSignal.callback = deleteCallback;
                    TaskExecutor.getInstance().execute(cancelSignal);
                }
                break;
            case R.id.dialog_button_cancel:
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) this.audioList = bundle.getParcelableArrayList("audioList");
        // A missing bundle or key yields an empty list, so the size check below and the isEmpty
        // check in onClick work on a list rather than null.
        if (this.audioList == null) this.audioList = new ArrayList<>(0);
        View view = inflater.inflate(R.layout.dialog_delete, container, false);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        ((TextView) view.findViewById(com.google.android.material.R.id.message)).setText(this.audioList.size() == 1 ? this.activity.getString(R.string.confirm_delete, this.audioList.get(0).title) : this.activity.getString(R.string.confirm_deletes));
        return view;
    }
}
