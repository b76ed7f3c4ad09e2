/*
 * Confirmation dialog for deleting one or more audio items. The items come from the arguments, and
 * the message names the title for one item or gives the count for several. Confirming maps the
 * items through PathMapper into a CancelSignal task run on TaskExecutor, with MediaStoreDeleter as
 * its listener and a DeleteCallback wrapping DeleteResultListener for the outcome.
 */
package app.mix.dialog;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.data.AudioItem;

import app.audio.delete.DeleteCallback;
import app.audio.delete.PathMapper;
import app.base.AppContext;
import app.media.TaskExecutor;
import app.privacy.AndroidUtils;
import app.storage.op.CancelSignal;
import app.storage.op.sync.MediaStoreDeleter;
import ui.base.BaseDialogFragment;

import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class DeleteAudioDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Set in onCreateView from the arguments; onClick deletes this same list.
     */
    public List<AudioItem> audioItems;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_button_cancel) {
            dismissAllowingStateLoss();
        } else if (id == R.id.dialog_button_ok) {
            // The dialog closes before the deletion task is queued.
            dismissAllowingStateLoss();
            BaseActivity baseActivity = activity;
            List<AudioItem> list = audioItems;
            DeleteResultListener deleteResultListener = new DeleteResultListener(list, baseActivity);
            Application application = AppContext.getInstance().application;
            CancelSignal task = new CancelSignal(application, AndroidUtils.mapList(list, PathMapper.INSTANCE));
            task.callback = new DeleteCallback(deleteResultListener);
            task.listener = new MediaStoreDeleter();
            TaskExecutor.getInstance().execute(task);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A list under KEY_AUDIO_ITEMS wins over a single item under KEY_AUDIO_ITEM, which is
            // wrapped in a one-element list.
            if (arguments.containsKey("KEY_AUDIO_ITEMS")) {
                audioItems = arguments.getParcelableArrayList("KEY_AUDIO_ITEMS");
            } else if (arguments.containsKey("KEY_AUDIO_ITEM")) {
                audioItems = AndroidUtils.singletonList((AudioItem) arguments.getParcelable("KEY_AUDIO_ITEM"));
            }
        }
        View inflate = layoutInflater.inflate(R.layout.dialog_audio_item_delete, (ViewGroup) null);
        inflate.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        // The message set next uses delete_file_tip with the title for one item, else
        // delete_x_songs with the count, e.g. 3 for three items.
        inflate.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        ((TextView) inflate.findViewById(com.google.android.material.R.id.message)).setText(audioItems.size() == 1 ? activity.getString(R.string.delete_file_tip, audioItems.get(0).title) : activity.getString(R.string.delete_x_songs, Integer.valueOf(audioItems.size())));
        return inflate;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // The tag passed in is ignored; the dialog is always shown under one fixed tag.
        super.show(fragmentManager, "DialogAudioItemDelete");
    }
}
