/*
 * Confirmation dialog for cancelling the render of one audio given under "audio". Pressing OK
 * takes the manager's lock and removes that audio's task from the RenderTaskManager's pending map.
 * If no task is queued, it cancels the running task when that task renders the same audio. Both
 * buttons then dismiss the dialog. From onCreateView until onDestroy the dialog also listens to
 * the manager and closes itself once a task completes, fails or is cancelled.
 */
package app.ringtone.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.ringtone.entity.Audio;

import app.ringtone.audio.dialog.BaseDialogFragment;
import app.ringtone.render.task.RenderTask;
import app.ringtone.render.task.RenderTaskManager;

import music.mixer.audio.effect.dj.mixer.R;

public class CancelTaskDialog extends BaseDialogFragment implements View.OnClickListener, RenderTaskManager.RenderTaskListener {
    public Audio audio;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button_cancel:
                // Cancel needs no work; breaking out reaches the shared dismiss below.
                break;
            case R.id.dialog_button_ok:
                if (audio != null) {
                    RenderTaskManager manager = RenderTaskManager.getInstance();
                    Audio target = this.audio;
                    // A queued task is dropped; the running one is cancelled only if it renders this audio
                    synchronized (manager.lock) {
                        RenderTask task = manager.pendingTasks.get(target);
                        if (task != null) {
                            manager.pendingTasks.remove(target);
                            // The queued task is released here, since it is no longer in the
                            // pending map.
                            task.release();
                        } else {
                            RenderTask current = manager.current;
                            if (current != null && target.equals(current.getAudio())) {
                                manager.current.cancel();
                            }
                        }
                    }
                }
                break;
            default:
                // Clicks from any other view return without dismissing.
                return;
        }
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.audio = (Audio) bundle.getParcelable("audio");
        }

        View view = inflater.inflate(R.layout.dialog_cancel_task, container, false);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        RenderTaskManager manager = RenderTaskManager.getInstance();
        // onCreateView can run again for the same instance, so the contains check prevents a
        // second registration; removal happens only in onDestroy.
        if (!manager.listeners.contains(this)) {
            manager.listeners.add(this);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RenderTaskManager.getInstance().listeners.remove(this);
    }

    @Override
    public void onPrepared(Audio audio) {

    }

    @Override
    public void onProgress(Audio audio, int progress) {

    }

    @Override
    public void onCompleted(Audio audio) {
        // The audio argument is not checked, so the end of any task, not only this dialog's,
        // closes it; the isShowing check skips dismissing a dialog that is no longer on screen.
        if (getDialog().isShowing())
            dismissAllowingStateLoss();
    }

    @Override
    public void onError(Audio audio, int errorCode) {
        if (getDialog().isShowing())
            dismissAllowingStateLoss();
    }

    @Override
    public void onCancelled(Audio audio) {
        if (getDialog().isShowing())
            dismissAllowingStateLoss();
    }
}
