/*
 * Handles the result of a delete operation. When at least one item succeeded it removes the
 * records from the audio database by the ids given to the constructor and refreshes the shared
 * AudioList. On the output screen in select mode it also empties the selection, resets the
 * selection counters and leaves select mode when nothing remains. It then shows a success or
 * failure toast.
 */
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

public class DeleteCallback extends CancelSignal.ResultCallback {
    /**
     * Raw list passed unchanged to AudioDeleteDao.deleteByIds, so its elements must be what that
     * call expects.
     */
    public final List files;
    public final BaseActivity activity;

    public DeleteCallback(List files, BaseActivity activity) {
        this.files = files;
        this.activity = activity;
    }

    @Override
    public void onResult(List<OperationTarget<? extends UriTarget>> list, int count) {
        BaseActivity baseActivity;
        int messageRes;
        // count is the number of items that succeeded; any value above zero is reported as success,
        // even after a partial failure.
        if (count > 0) {
            AudioDeleteDao.getInstance().deleteByIds(this.files);
            AudioList.getInstance().refresh();
            baseActivity = this.activity;
            if (baseActivity instanceof AudioOutputActivity) {
                AudioOutputActivity audioOutputActivity = (AudioOutputActivity) baseActivity;
                if (audioOutputActivity.selectMode) {
                    // Assumes the current fragment is an AudioOutputFragment whenever an
                    // AudioOutputActivity is in select mode; any other fragment throws here.
                    AudioOutputFragment audioAdapter = (AudioOutputFragment) audioOutputActivity.getCurrentFragment();
                    // The deleted (selected) items are subtracted from the item count; the result
                    // decides below whether select mode ends.
                    int selectedCount = audioAdapter.adapter.getItemCount() - audioAdapter.selectedAudios.size();
                    List<Audio> selected = audioAdapter.selectedAudios;
                    if (selected != null) {
                        // The selection is emptied because its items were just deleted; the count
                        // above was already taken from it before this.
                        selected.clear();
                    }
                    // Zero matches the selection just emptied.
                    audioOutputActivity.updateSelectedCount(0);
                    // For example, 4 items with all 4 selected gives 0, so select mode ends and
                    // the toolbar is rebuilt; 10 items with 3 selected gives 7 and select mode
                    // stays.
                    if (selectedCount == 0) {
                        audioOutputActivity.selectMode = false;
                        audioAdapter.setSelectMode(false);
                        audioOutputActivity.updateToolbar();
                    }
                    TextView countView = audioAdapter.selectCountView;
                    // Counter text is "0/" followed by the remaining count, for example "0/0" once
                    // all were removed.
                    StringBuilder countText = new StringBuilder("0/");
                    countText.append(selectedCount);
                    countView.setText(countText.toString());
                    TextView sizeView = audioAdapter.selectSizeView;
                    // The size label always restarts at "0 B" followed by the selected label,
                    // because nothing is selected any more.
                    StringBuilder sizeText = new StringBuilder("0 B ");
                    sizeText.append(audioAdapter.getString(R.string.selectd));
                    sizeView.setText(sizeText.toString());
                }
            }
            baseActivity = this.activity;
            messageRes = R.string.delete_success;
        } else {
            baseActivity = this.activity;
            messageRes = R.string.delete_failed;
        }
        // One toast per result, success or failure, shown on the activity passed in.
        ToastUtils.showToast(baseActivity, messageRes);
    }
}
