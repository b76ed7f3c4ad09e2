package util;

import android.widget.TextView;

import com.prisario.ringtone.activity.AudioOutputActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import app.folder.ui.AudioOutputFragment;

import app.audio.dao.AudioDeleteDao;
import app.base.ToastUtils;
import app.ringtone.player.AudioList;
import app.storage.model.UriTarget;
import app.storage.op.CancelSignal;
import app.storage.op.OperationTarget;

import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * Completes a delete: on success it drops the database records, refreshes the list and resets the
 * output screen's selection state.
 */
public class DeleteCallback extends CancelSignal.ResultCallback {
    public final List files;
    public final BaseActivity activity;

    public DeleteCallback(List list, BaseActivity baseActivity) {
        this.files = list;
        this.activity = baseActivity;
    }

    @Override
    public void onResult(List<OperationTarget<? extends UriTarget>> list, int i) {
        BaseActivity baseActivity;
        int i2;
        // i is the count of items that succeeded; any value above zero is reported as success,
        // even after a partial failure.
        if (i > 0) {
            AudioDeleteDao.getInstance().deleteByIds(this.files);
            AudioList.getInstance().refresh();
            baseActivity = this.activity;
            if (baseActivity instanceof AudioOutputActivity) {
                AudioOutputActivity audioOutputActivity = (AudioOutputActivity) baseActivity;
                if (audioOutputActivity.selectMode) {
                    AudioOutputFragment audioAdapter = (AudioOutputFragment) audioOutputActivity.getCurrentFragment();
                    // The deleted (selected) items are subtracted from the item count; the result
                    // decides below whether select mode ends.
                    int selectedCount = audioAdapter.adapter.getItemCount() - audioAdapter.selectedAudios.size();
                    List<Audio> list2 = audioAdapter.selectedAudios;
                    if (list2 != null) {
                        list2.clear();
                    }
                    audioOutputActivity.updateSelectedCount(0);
                    if (selectedCount == 0) {
                        audioOutputActivity.selectMode = false;
                        audioAdapter.setSelectMode(false);
                        audioOutputActivity.updateToolbar();
                    }
                    TextView textView = audioAdapter.selectCountView;
                    // Counter text is "0/" followed by the remaining count, for example "0/0" once
                    // all were removed.
                    StringBuilder r = new StringBuilder("0/");
                    r.append(selectedCount);
                    textView.setText(r.toString());
                    TextView textView2 = audioAdapter.selectSizeView;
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
