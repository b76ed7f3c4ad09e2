/*
 * Finishes a rename operation. On success it asks the media scanner to index the new path,
 * refreshes whichever screen is showing, and shows a success toast unless the name contains "?".
 * When the scan later returns a new media store id, it moves the database record to that id and
 * refreshes again. On failure it writes the audio's old title and path back to the database and
 * shows a failure toast.
 */
package util;

import android.content.ContentUris;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.prisario.ringtone.activity.AudioPreviewActivity;
import com.prisario.ringtone.activity.ConvertPreviewActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import app.audio.dao.AudioUpdateDao;
import app.base.StringUtils;
import app.base.ToastUtils;
import app.ringtone.player.AudioList;
import app.storage.model.UriTarget;
import app.storage.op.CancelSignal;
import app.storage.op.OperationTarget;

import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class RenameCallback extends CancelSignal.ResultCallback {
    public final BaseActivity activity;
    /**
     * Path passed to the media scanner and shown again on the preview screen.
     */
    public final String path;
    public final Audio audio;
    /**
     * Its id is overwritten with the media store id once the scan returns a different one.
     */
    public final Audio newAudio;
    /**
     * Checked only for "?", which suppresses the success toast.
     */
    public final String name;

    public RenameCallback(BaseActivity activity, String path, Audio audio, Audio newAudio, String name) {
        this.activity = activity;
        this.path = path;
        this.audio = audio;
        this.newAudio = newAudio;
        this.name = name;
    }

    @Override
    public void onResult(List<OperationTarget<? extends UriTarget>> list, int count) {
        int messageRes;
        BaseActivity baseActivity;
        if (count > 0) {
            MediaScannerConnection.scanFile(this.activity, new String[]{this.path}, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override // android.media.MediaScannerConnection.OnScanCompletedListener
                public void onScanCompleted(String path, Uri uri) {
                    // Results for any other path are ignored.
                    if (StringUtils.equalsSafe(RenameCallback.this.path, path)) {
                        if (uri != null) {
                            long parseId = ContentUris.parseId(uri);
                            // The media store assigned a new id: move the database record to it
                            if (parseId > 0 && parseId != RenameCallback.this.audio.id) {
                                RenameCallback.this.newAudio.id = (int) parseId;
                                AudioUpdateDao.getInstance().updateId(RenameCallback.this.audio.id,
                                        RenameCallback.this.newAudio.id, SQLiteDatabase.CONFLICT_IGNORE);
                                BaseActivity baseActivity = RenameCallback.this.activity;
                                if (baseActivity instanceof AudioPreviewActivity) {
                                    ((AudioPreviewActivity) baseActivity).setAudioPath(RenameCallback.this.path);
                                } else if (baseActivity instanceof ConvertPreviewActivity) {
                                    ((ConvertPreviewActivity) baseActivity).reloadData();
                                } else {
                                    AudioList.getInstance().refresh();
                                }
                            }
                        } else {
                            // A null uri means the scan produced no media entry; this failure
                            // toast can appear after the success toast was already shown.
                            ToastUtils.showToast(RenameCallback.this.activity, R.string.failed);
                        }
                    }
                }
            });
            // This refresh runs at once, before the asynchronous scan finishes, so the screen
            // shows the new path under the old id until the scan callback refreshes it again.
            BaseActivity activity = this.activity;
            if (activity instanceof AudioPreviewActivity) {
                ((AudioPreviewActivity) activity).setAudioPath(this.path);
            } else if (activity instanceof ConvertPreviewActivity) {
                ((ConvertPreviewActivity) activity).reloadData();
            } else {
                AudioList.getInstance().refresh();
            }
            // Leaves without any toast when the name contains "?".
            if (this.name.contains("?")) {
                return;
            }
            baseActivity = this.activity;
            messageRes = R.string.rename_success;
        } else {
            // Writes the audio's original title and data path back, so the database matches the
            // file that was not renamed.
            AudioUpdateDao.getInstance().updateTitleAndPath(this.audio, this.audio.title, this.audio.data);
            AudioList.getInstance().refresh();
            baseActivity = this.activity;
            messageRes = R.string.failed;
        }
        ToastUtils.showToast(baseActivity, messageRes);
    }
}
