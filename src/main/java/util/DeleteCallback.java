package util;

import android.widget.TextView;

import com.prisario.ringtone.activity.AudioOutputActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import app.adapter.AudioAdapter;
import app.db.dao.AudioRecordDao;
import app.fileop.FileOperation;
import app.fileop.OperationItem;
import app.fileop.data.FileEntry;
import app.ui.browser.AudioList;
import library.ToastUtils;

import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * Completes a delete: on success it drops the database records, refreshes the list and resets the
 * output screen's selection state.
 */
public class DeleteCallback extends FileOperation.Callback {
    public final List files;
    public final BaseActivity activity;

    public DeleteCallback(List list, BaseActivity baseActivity) {
        this.files = list;
        this.activity = baseActivity;
    }

    @Override
    public void onFinish(List<OperationItem<? extends FileEntry>> list, int i) {
        BaseActivity baseActivity;
        int i2;
        // i is the count of items that succeeded; any value above zero is reported as success,
        // even after a partial failure.
        if (i > 0) {
            AudioRecordDao.getInstance().delete(this.files);
            AudioList.getInstance().refresh();
            baseActivity = this.activity;
            if (baseActivity instanceof AudioOutputActivity) {
                AudioOutputActivity audioOutputActivity = (AudioOutputActivity) baseActivity;
                if (audioOutputActivity.selectMode) {
                    AudioAdapter audioAdapter = (AudioAdapter) audioOutputActivity.getAdapter();
                    // Subtracts the whole list size from selectedCount before clearing it; the
                    // result decides below whether select mode ends.
                    audioAdapter.selectedCount -= audioAdapter.audios.size();
                    List<Audio> list2 = audioAdapter.audios;
                    if (list2 != null) {
                        list2.clear();
                        audioAdapter.updateEmptyView(false);
                    }
                    ((AudioOutputActivity) audioAdapter.activity).setSelectedCount(0);
                    if (audioAdapter.selectedCount == 0) {
                        AudioOutputActivity audioOutputActivity2 = (AudioOutputActivity) audioAdapter.activity;
                        audioOutputActivity2.selectMode = false;
                        audioOutputActivity2.exitSelectMode();
                    }
                    TextView textView = audioAdapter.countView;
                    // Counter text is "0/" followed by the remaining selectedCount, for example
                    // "0/0" once all were removed.
                    StringBuilder r = new StringBuilder("0/");
                    r.append(audioAdapter.selectedCount);
                    textView.setText(r.toString());
                    TextView textView2 = audioAdapter.sizeView;
                    StringBuilder r2 = new StringBuilder("0 B ");
                    r2.append(audioAdapter.getString(R.string.selectd));
                    textView2.setText(r2.toString());
                }
            }
            baseActivity = this.activity;
            i2 = R.string.delete_success;
        } else {
            baseActivity = this.activity;
            i2 = R.string.delete_failed;
        }
        ToastUtils.showToast(baseActivity, i2);
    }
}
