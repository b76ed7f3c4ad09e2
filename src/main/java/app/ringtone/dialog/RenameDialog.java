/*
 * Shows a text field filled with the audio's title and, on confirm, rejects an empty name or a
 * name already used in the same folder. It then stops the player if this audio is playing and
 * writes the new title and path to the database. Finally it hands a rename operation to
 * TaskExecutor, with a MediaStoreUpdater listener and a RenameCallback.
 */
package app.ringtone.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import app.util.AppUtils;
import app.privacy.AndroidUtils;
import app.ringtone.audio.dialog.BaseDialogFragment;
import app.audio.dao.AudioUpdateDao;
import app.ringtone.player.PlayerManager;
import app.kit.ringtone.model.render.RenameTask;
import app.media.TaskExecutor;
import app.storage.model.PathTarget;
import app.storage.model.UriTarget;
import app.storage.op.CancelSignal;
import app.storage.op.MediaFileOperation;
import app.storage.op.OperationTarget;
import app.storage.op.sync.MediaStoreUpdater;
import util.RenameCallback;
import app.base.FileUtils;
import app.base.ToastUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * Dialog that renames an audio file on disk, keeping its extension. It updates the database entry
 * and queues the file move as a file task.
 */
public class RenameDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Filled from the "audio" argument, or a default entry when it is absent, so it is set once
     * onCreateView has run.
     */
    public Audio audio;
    public EditText nameEdit;

    /**
     * The confirm case has no break. After a queued rename, or after the missing-file toast, it
     * falls into the cancel case and dismisses. The empty-name and name-clash checks return and
     * keep the dialog open.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button_ok:
                String name = AndroidUtils.getTrimmedText(nameEdit, false);
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(activity, R.string.filename_null);
                    return;
                }

                // The new name keeps the old extension in the same folder, so "/music/a.mp3"
                // renamed to "b" targets "/music/b.mp3".
                String extension = FileUtils.getFileExtension(audio.data, true);
                File file = new File(audio.data);
                File newFile = new File(file.getParentFile(), name + extension);
                if (newFile.exists()) {
                    ToastUtils.show(activity, R.string.edit_input_name_repeat);
                    return;
                }
                BaseActivity baseActivity = activity;
                Audio oldAudio = audio;
                if (!FileUtils.exists(oldAudio.data)) {
                    ToastUtils.showText(baseActivity, 0, baseActivity.getResources().getString(R.string.invalid_ringtone));
                } else {
                    // Stop playback when the audio being renamed is the current one
                    PlayerManager playerManager = PlayerManager.getInstance();
                    // Compares by Audio equality with the player's current entry through
                    // List.contains.
                    if (Arrays.asList(new Audio[]{oldAudio}).contains(playerManager.getCurrentAudio())) {
                        playerManager.stop();
                    }
                    // Builds the target path again in the same way as the clash check above,
                    // giving the same result.
                    String newExtension = FileUtils.getFileExtension(oldAudio.data, true);
                    String newPath = new File(new File(oldAudio.data).getParentFile(), name + newExtension)
                            .getAbsolutePath();
                    Audio renamed = oldAudio.copy();
                    renamed.title = name;
                    renamed.data = newPath;
                    // The database row is updated before the file move is queued. A copy of the
                    // entry carries the new title and path, and the original stays unchanged for
                    // the callback.
                    AudioUpdateDao.getInstance().updateTitleAndPath(renamed, name, newPath);
                    RenameCallback callback = new RenameCallback(baseActivity, newPath, oldAudio, renamed, name);
                    RenameTask renameTask = new RenameTask(oldAudio, newPath);
                    // The rename becomes a single file operation in a one-item list. A
                    // CancelSignal carries that list with the media-store listener and the
                    // callback to the executor.
                    List<OperationTarget<? extends UriTarget>> tasks = AndroidUtils.singletonList(new MediaFileOperation<PathTarget>(renameTask));
                    CancelSignal request = new CancelSignal(baseActivity, tasks);
                    request.listener = new MediaStoreUpdater();
                    request.callback = callback;
                    TaskExecutor.getInstance().execute(request);
                }
            case R.id.dialog_button_cancel:
                dismissAllowingStateLoss();
                return;

            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fills the field with the title fully selected, so typing replaces it. Input is capped at
        // 120 characters, the app's input filter is added and the keyboard is opened.
        Bundle b = this.getArguments();
        if (b != null) {
            audio = b.getParcelable("audio");
        }
        if (audio == null) {
            audio = Audio.createDefault();
        }
        View view = inflater.inflate(R.layout.dialog_rename, container, false);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        nameEdit = view.findViewById(R.id.edittext);
        nameEdit.setText(audio.title);
        Selection.selectAll(nameEdit.getText());
        AndroidUtils.setMaxInputLength(nameEdit, 120);
        AppUtils.addInputFilter(nameEdit);
        AndroidUtils.showKeyboard(nameEdit, activity);
        return view;
    }

    /**
     * Hides the keyboard that onCreateView opened.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        AndroidUtils.hideKeyboard(nameEdit, activity);
    }

    public int getDialogId() {
        return 37;
    }
}
