/*
 * Asks for a new playlist name in a full-width dialog that requests an always-visible keyboard. A
 * non-empty trimmed name closes the dialog and hands creation to CreatePlaylistTask on the IO
 * executor, so creation runs off the main thread. An empty name shows a toast and keeps the dialog
 * open, and onDismiss hides the keyboard again.
 */
package app.mix.dialog;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import ui.base.BaseDialogFragment;
import app.style.ThemeManager2;
import app.privacy.AndroidUtils;
import app.base.ToastUtils;
import d.f.b.thread.AppConfig;
import music.mixer.audio.effect.dj.mixer.R;

public class DialogNewPlaylist extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Assigned in onCreateView; read when OK is tapped and in onDismiss.
     */
    public EditText nameEdit;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            dismissAllowingStateLoss();
        } else if (id == R.id.dialog_button_ok) {
            String name = AndroidUtils.getTrimmedText(nameEdit, false);
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToast(activity, R.string.input_error);
                return;
            }
            // The dialog closes before the task is queued; the task receives this fragment and the
            // name.
            dismissAllowingStateLoss();
            AppConfig.getIoExecutor().execute(new CreatePlaylistTask(this,name));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's own layout attributes are not applied.
        View view = inflater.inflate(R.layout.dialog_new_playlist, null);
        // The themed background is drawn by an inner view, while createBackground keeps the window
        // itself transparent.
        view.findViewById(R.id.dialog_bg).setBackground(ThemeManager2.getInstance().getStyle().getBackgroundDrawable());
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);

        nameEdit = view.findViewById(R.id.new_playlist_edittext);
        // Input is capped at 120 characters as it is typed.
        AndroidUtils.setMaxInputLength(nameEdit, 120);
        final ViewGroup contentView = activity.findViewById(android.R.id.content);
        // Clearing focus on the activity's content view, posted to a later pass of the main
        // thread, releases whatever activity view held focus.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                contentView.clearFocus();
            }
        });
        // RefreshTask runs 100 ms later through the edit text's message queue.
        nameEdit.postDelayed(new RefreshTask(this), 100);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Depends on nameEdit, which onCreateView assigns.
        AndroidUtils.hideKeyboard(nameEdit, activity);
    }

    @Override
    public Drawable createBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    public int getLayoutWidth(Configuration newConfig) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getSoftInputMode() {
        // Pan rather than resize keeps the dialog's size when the keyboard opens, and
        // always-visible requests the keyboard when the window gains focus.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
    }
}
