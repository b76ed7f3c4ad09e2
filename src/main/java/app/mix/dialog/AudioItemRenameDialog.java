/*
 * Lets the user retitle one audio item by renaming its file. The item arrives as a parcelable
 * argument and seeds the text field. OK stores the entered text in newName, which applyRename
 * later reads. On Android 11 and up, OK first asks MediaStore for write access to the item's
 * content URI and resumes in onActivityResult with request code 1200. On older versions, or when
 * that request throws, it renames at once. applyRename picks a free file name, runs the rename on
 * TaskExecutor, and on success updates the in-memory music library and the playlist table rows
 * that held the old path.
 */
package app.mix.dialog;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.prisario.mix.data.AudioItem;

import java.io.File;
import java.util.List;

import app.util.AppUtils;
import ui.base.BaseDialogFragment;
import app.mix.event.AudioItemChangedEvent;
import app.core.mix.library.MusicLibrary;
import app.mixer.media.library.store.PlaylistStore;
import app.media.TaskExecutor;
import app.mix.library.task.RenameItem;
import app.storage.model.PathTarget;
import app.storage.model.UriTarget;
import app.storage.op.CancelSignal;
import app.storage.op.MediaFileOperation;
import app.storage.op.OperationTarget;
import app.storage.op.sync.MediaStoreUpdater;
import app.style.Theme;
import app.style.ThemeManager2;
import app.privacy.AndroidUtils;
import app.base.AppContext;
import app.base.FileUtils;
import app.base.Logger;
import app.base.ToastUtils;
import music.mixer.audio.effect.dj.mixer.R;

public class AudioItemRenameDialog extends BaseDialogFragment implements View.OnClickListener {

    public AudioItem audioItem;
    public EditText nameEdit;
    public String newName;

    /**
     * Ignores the caller's tag and always registers the dialog under one fixed tag.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, "DialogAudioItemRename");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            audioItem = getArguments().getParcelable("KEY_AUDIO_ITEM");
        }

        Theme theme = ThemeManager2.getInstance().getStyle();
        View view = inflater.inflate(R.layout.dialog_audio_item_rename, null);
        view.findViewById(R.id.dialog_bg).setBackground(theme.getBackgroundDrawable());
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);

        nameEdit = view.findViewById(R.id.new_playlist_edittext);
        nameEdit.setText(audioItem.title);
        // Limits the name to 120 characters; AppUtils then adds a further input filter to the same
        // field.
        AndroidUtils.setMaxInputLength(nameEdit, 120);
        AppUtils.addInputFilter(nameEdit);
        // Clears focus from the activity's content view on its next frame, and separately starts
        // ListRefreshTask on the field after a 100 ms delay.
        ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
        decorView.post(new Runnable() {
            @Override
            public void run() {
                decorView.clearFocus();
            }
        });
        nameEdit.postDelayed(new ListRefreshTask(this), 100);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            dismissAllowingStateLoss();
        } else if (id == R.id.dialog_button_ok) {
            // An empty result shows an error toast and keeps the dialog open with what was typed.
            newName = AndroidUtils.getTrimmedText(nameEdit, false);
            if (TextUtils.isEmpty(newName)) {
                ToastUtils.showToast(activity, R.string.input_error);
                return;
            }
            // From Android 11 the user must approve writing to the media file, so the rename
            // continues in onActivityResult instead of here. If building or launching the request
            // throws, the exception is logged and the code falls through to a direct rename.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioItem.id);
                    PendingIntent pendingIntent = MediaStore.createWriteRequest(activity.getContentResolver(), AndroidUtils.singletonList(uri));
                    startIntentSenderForResult(pendingIntent.getIntentSender(), 1200, null, 0, 0, 0, null);
                    return;
                } catch (Exception e) {
                    Logger.logException(AudioItemRenameDialog.class.getSimpleName(), e);
                }
            }
            applyRename();
        }
    }

    /**
     * Keeps the directory and extension of path and swaps only the base name. Example:
     * "/music/song.mp3" with "new" gives "/music/new.mp3". A dot before the last separator is not
     * an extension: "/a.b/song" gives "/a.b/new". An empty path returns the name alone, and a path
     * ending in a separator just has the name appended.
     */
    public final String resolvePath(String path, String name) {
        if (TextUtils.isEmpty(path)) return name;
        if (path.endsWith(File.separator)) return path + name;
        int index = path.lastIndexOf(File.separator);
        String basePath = index == -1 ? "" : path.substring(0, index + 1);
        int extIndex = path.lastIndexOf(".");
        String ext = extIndex == -1 || extIndex <= index ? "" : path.substring(extIndex);
        return basePath + name + ext;
    }

    public final void applyRename() {
        String path = audioItem.path;
        String newPath = resolvePath(path, newName);
        // Probes for a free name by appending a counter. If "/music/new.mp3" exists, it tries
        // "/music/new(1).mp3", then "new(2)", and so on until no file exists at that path.
        int index = 1;
        while (true) {
            File file = new File(newPath);
            if (!file.exists()) break;
            newPath = resolvePath(path, newName + "(" + index + ")");
            index++;
        }
        CancelSignal.ResultCallback resultCallback = new CancelSignal.ResultCallback() {
            @Override
            public void onResult(List<OperationTarget<? extends UriTarget>> results, int code) {
                // A positive code means the operation succeeded; anything else only shows a
                // failure toast and leaves the dialog open.
                if (code > 0) {
                    ToastUtils.showToast(activity, R.string.succeed);
                    dismissAllowingStateLoss();
                    // update audio
                    RenameItem renameItem = (RenameItem) results.get(0).getTarget();
                    MusicLibrary.getInstance().post(new AudioItemChangedEvent(renameItem.item, renameItem.path));
                    MusicLibrary library = MusicLibrary.getInstance();
                    AudioItem renamedItem = renameItem.item;
                    String renamedPath = renameItem.path;
                    // The title becomes the new file name without extension, e.g.
                    // "/music/new(1).mp3" gives "new(1)". Every library entry equal to the renamed
                    // item receives that title and path.
                    String title = FileUtils.getFileNameWithoutExtension(renamedPath);
                    for (AudioItem item : library.audioItems) {
                        if (renamedItem.equals(item)) {
                            item.title = title;
                            item.path = renamedPath;
                        }
                    }
                    library.notifyAudioItemsChanged();
                    // update play list
                    AudioItem current = audioItem;
                    PlaylistStore database = PlaylistStore.getInstance();
                    try {
                        // Rows of playlist_map are matched on path, the old location captured
                        // before the rename, and rewritten with the new path and title plus the
                        // item's other fields. The helper is released in finally even when the
                        // update throws.
                        SQLiteDatabase db = database.dbHelper.acquire();
                        ContentValues values = new ContentValues();
                        values.put("a_id", current.id);
                        values.put("title", title);
                        values.put("album", current.album);
                        values.put("album_Id", current.albumId);
                        values.put("artist", current.artist);
                        values.put("data", renamedPath);
                        values.put("duration", current.length);
                        db.update("playlist_map", values, "data = ?", new String[]{path});
                    } catch (Exception e) {
                        Logger.logException(database.getClass().getSimpleName(), e);
                    } finally {
                        database.dbHelper.release();
                    }
                } else {
                    ToastUtils.showToast(activity, R.string.failed);
                }
            }
        };
        if (Logger.enabled) {
            Log.e("devtag","onClick path:" + audioItem.path);
            Log.e("devtag","onClick newPath:" + newPath);
        }
        // The rename runs as one MediaFileOperation with a MediaStoreUpdater listener; the
        // callback above receives its result.
        OperationTarget<? extends UriTarget> operation = new MediaFileOperation<PathTarget>(new RenameItem(audioItem, newPath));
        CancelSignal params = new CancelSignal(AppContext.getInstance().application,
                AndroidUtils.singletonList(operation));
        params.callback = resultCallback;
        params.listener = new MediaStoreUpdater();
        TaskExecutor.getInstance().execute(params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an approved write request resumes the rename; a refusal leaves the dialog open with
        // the typed name.
        if (requestCode == 1200) {
            if (resultCode == Activity.RESULT_OK) {
                applyRename();
            }
        }
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Hides the soft keyboard that the name field may have raised.
        super.onDismiss(dialog);
        AndroidUtils.hideKeyboard(nameEdit, activity);
    }

    @Override
    public Drawable createBackground() {
        // Transparent because the layout's own dialog_bg view carries the theme background set in
        // onCreateView.
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    public int getLayoutWidth(Configuration configuration) {
        // Spans the full window width.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getWindowAnimation() {
        return 37;
    }

    @Override
    public float getDimAmount() {
        return 0.8f;
    }
}
