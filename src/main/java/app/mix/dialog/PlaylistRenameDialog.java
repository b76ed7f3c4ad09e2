/*
 * Dialog that renames a playlist. It shows the current name in an edit field with the keyboard up.
 * On OK it trims the input, rejects empty text or a name that a playlist already has, then updates
 * the playlist row and broadcasts the new name. Each database step acquires and releases the
 * store's helper on its own. After rejected input the dialog stays open for correction; it closes
 * after a rename attempt or on Cancel.
 */
package app.mix.dialog;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

import androidx.fragment.app.FragmentManager;

import com.prisario.mix.data.AudioItemSet;

import ui.base.BaseDialogFragment;
import app.core.mix.library.MusicLibrary;
import app.mixer.media.library.store.PlaylistStore;
import audio.model.AudioSetInfo;
import audio.model.PlaylistChangedEvent;
import app.style.ThemeManager2;
import app.privacy.AndroidUtils;
import app.base.Logger;
import app.base.ToastUtils;
import music.mixer.audio.effect.dj.mixer.R;

public class PlaylistRenameDialog extends BaseDialogFragment implements View.OnClickListener {

    @Override
    public float getDimAmount() {
        // Dims the screen behind the dialog to 80%.
        return 0.8f;
    }

    @Override
    public int getSoftInputMode() {
        // Pans the window instead of resizing it, and asks for the keyboard to be shown.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
    }

    @Override
    public int getLayoutWidth(Configuration configuration) {
        // The dialog spans the full width.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public EditText nameEdit;
    public AudioItemSet itemSet;
    public String newName;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_ok) {
            // Takes the trimmed text. Empty input shows input_error and keeps the dialog open.
            newName = AndroidUtils.getTrimmedText(nameEdit, false);
            if (TextUtils.isEmpty(newName)){
                ToastUtils.showToast(activity,R.string.input_error);
                return;
            }
            PlaylistStore store = PlaylistStore.getInstance();
            boolean nameExists = false;
            Cursor cursor = null;
            try {
                cursor = store.dbHelper.acquire()
                        .rawQuery("select count([_id]) from playlist where [name] = ?", new String[]{newName});
                // A null cursor or no row leaves nameExists false. An exception is logged and also
                // leaves it false, so the update still goes ahead.
                nameExists = cursor != null && cursor.moveToNext() && cursor.getInt(0) > 0;
            } catch (Exception e) {
                Logger.logException(store.getClass().getSimpleName(), e);
            } finally {
                // The cursor is closed and the helper released even if the query threw.
                AndroidUtils.closeQuietly(cursor);
                store.dbHelper.release();
            }
            if (nameExists){
                ToastUtils.showToast(activity, R.string.name_exist);
                return;
            }
            boolean isSuccess = false;
            store = PlaylistStore.getInstance();
            try {
                SQLiteDatabase database = store.dbHelper.acquire();
                ContentValues values = new ContentValues();
                values.put("name", newName);
                // Updates the row whose _id equals the item's key; success means at least one row
                // changed.
                isSuccess = database.update("playlist", values, "_id = " + itemSet.key, null) > 0;
            } catch (Exception e) {
                Logger.logException(store.getClass().getSimpleName(), e);
            } finally {
                store.dbHelper.release();
            }
            if (isSuccess) {
                ToastUtils.showToast(activity, R.string.rename_success);
                // Posts the renamed set first, then the general playlist change.
                MusicLibrary.getInstance().post(new AudioSetInfo(itemSet,newName));
                MusicLibrary.getInstance().post(new PlaylistChangedEvent());
            } else {
                ToastUtils.showToast(activity, R.string.failed);
            }
        } else if (id != R.id.dialog_button_cancel) {
            return;
        }
        // Reached after every rename attempt, successful or not, and after Cancel.
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        if (getArguments() != null) {
            itemSet = getArguments().getParcelable("AudioItemSet");
        }
        View view = inflater.inflate(R.layout.dialog_audio_item_rename, null);
        // The theme style supplies the background drawn inside the layout, while the window
        // background stays transparent.
        view.findViewById(R.id.dialog_bg).setBackground(ThemeManager2.getInstance().getStyle().getBackgroundDrawable());
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        nameEdit = view.findViewById(R.id.new_playlist_edittext);
        // Prefills the current name; input is capped at 120 characters.
        nameEdit.setText(itemSet.name);
        AndroidUtils.setMaxInputLength(nameEdit, 120);

        // Clears focus in the host activity's content view on a later pass of the UI thread's
        // message queue.
        final ViewGroup childView = activity.findViewById(android.R.id.content);
        childView.post(new Runnable() {
            @Override
            public void run() {
                childView.clearFocus();
            }
        });
        // Runs ReloadTask with this dialog 100 ms later.
        nameEdit.postDelayed(new ReloadTask(this), 100);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hides the keyboard that was opened for the edit field.
        AndroidUtils.hideKeyboard(nameEdit, activity);

    }

    @Override
    public Drawable createBackground() {
        // Transparent, since dialog_bg draws the themed background.
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The caller's tag is ignored in favour of a fixed one.
        super.show(manager, "DialogPlayListRename");
    }
}
