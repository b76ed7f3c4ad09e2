/*
 * Shows a popup of five audio editor actions (copy, cut, paste, reset, tips) and runs the chosen
 * one against the trim screen. The callback given to the constructor is cast to AudioTrimActivity
 * when an item is picked, so it must be that activity. Each action reads the activity's wave view
 * for the sound file and selection bounds, plus its sample rate and file name. Copy and cut store
 * the selected range through the ClipExporter singleton, and cut also queues a TaskManager cut
 * task. Paste hands the stored clips to a TaskManager paste task, while reset and tips act
 * directly on the activity.
 */
package menu;

import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.activity.base.BaseActivity;

import app.audio.parser.SoundFile;
import app.popup.ListItem;
import app.popup.PopupListBase;
import app.ui.browser.ClipExporter;
import app.ui.browser.TaskManager;
import app.base.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class AudioEditMenu extends PopupListBase<BaseActivity> {
    /**
     * When null, picking an item only closes the popup and no action runs.
     */
    public AudioEditCallback listener;

    /**
     * Declares no methods; onItemSelected casts the receiver to AudioTrimActivity, so passing any
     * other implementation throws ClassCastException on the first selection.
     */
    public interface AudioEditCallback {
    }


    public AudioEditMenu(BaseActivity activity, AudioEditCallback audioEditCallback) {
        super(activity, true);
        this.listener = audioEditCallback;
    }

    @Override
    public List<ListItem> loadItems() {
        // onItemSelected matches on each item's title resource rather than its index, so the items
        // can be reordered without changing the dispatch.
        ArrayList<ListItem> arrayList = new ArrayList<>();
        arrayList.add(ListItem.withTitle(R.string.audio_editor_copy));
        arrayList.add(ListItem.withTitle(R.string.audio_editor_cut));
        arrayList.add(ListItem.withTitle(R.string.audio_editor_paste));
        arrayList.add(ListItem.withTitle(R.string.audio_editor_reset));
        arrayList.add(ListItem.withTitle(R.string.audio_editor_tips));
        return arrayList;
    }

    @Override
    public void onItemSelected(ListItem item) {
        // Dismissing first closes the popup in every case, including when there is no listener or
        // an action stops early.
        window.dismiss();
        AudioEditCallback audioEditCallback = this.listener;
        if (audioEditCallback != null) {
            int titleRes = item.titleRes;
            AudioTrimActivity audioTrimActivity = (AudioTrimActivity) audioEditCallback;
            switch (titleRes) {
                case R.string.audio_editor_copy: {
                    ClipExporter clipExporter = ClipExporter.getInstance();
                    SoundFile soundFile = audioTrimActivity.waveView.getSoundFile();
                    int sampleRate = audioTrimActivity.audioInfo.sampleRate;
                    // The selection bounds are in the wave view's position units and go unchanged
                    // to checkSelection and copyToClipboard together with the sample rate.
                    int leftClipPosition = audioTrimActivity.waveView.getLeftClipPosition();
                    int rightClipPosition = audioTrimActivity.waveView.getRightClipPosition();
                    String message;
                    // With no decoded sound file the user gets the invalid-file toast instead of a
                    // copy.
                    if (soundFile == null) {
                        message = audioTrimActivity.getResources().getString(R.string.invalid_file);
                    } else {
                        // A rejected selection breaks out without reaching the toast below, so
                        // this method shows nothing for that case.
                        if (!clipExporter.checkSelection(audioTrimActivity, leftClipPosition, rightClipPosition)) {
                            break;
                        }
                        // After the copy, the toast below reports clipboard_copy.
                        clipExporter.copyToClipboard(soundFile, sampleRate, leftClipPosition, rightClipPosition);
                        message = audioTrimActivity.getResources().getString(R.string.clipboard_copy);
                    }
                    ToastUtils.showMessage(audioTrimActivity, 0, message);
                    break;
                }
                case R.string.audio_editor_cut: {
                    ClipExporter clipExporter = ClipExporter.getInstance();
                    SoundFile soundFile = audioTrimActivity.waveView.getSoundFile();
                    int sampleRate = audioTrimActivity.audioInfo.sampleRate;
                    int leftClipPosition = audioTrimActivity.waveView.getLeftClipPosition();
                    int rightClipPosition = audioTrimActivity.waveView.getRightClipPosition();
                    String fileName = audioTrimActivity.fileInfo.name;
                    // Unlike copy, cut shows its invalid-file toast and leaves at once, because
                    // there is no success toast to share.
                    if (soundFile == null) {
                        ToastUtils.showMessage(audioTrimActivity, 0, audioTrimActivity.getResources().getString(R.string.invalid_file));
                        break;
                    }
                    if (!clipExporter.checkSelection(audioTrimActivity, leftClipPosition, rightClipPosition)) {
                        break;
                    }
                    // The range goes onto the clipboard before the cut task is queued, so it can
                    // be pasted after the task removes it.
                    clipExporter.copyToClipboard(soundFile, sampleRate, leftClipPosition, rightClipPosition);
                    // The task carries the same file, rate, bounds and name that were just copied,
                    // so the removed range matches the clipboard contents.
                    TaskManager.CutTask cutTask = new TaskManager.CutTask();
                    cutTask.soundFile = soundFile;
                    cutTask.sampleRate = sampleRate;
                    cutTask.startPosition = leftClipPosition;
                    cutTask.endPosition = rightClipPosition;
                    cutTask.fileName = fileName;
                    TaskManager.getInstance().execute(audioTrimActivity, cutTask);
                    break;
                }
                case R.string.audio_editor_paste: {
                    ClipExporter clipExporter = ClipExporter.getInstance();
                    SoundFile soundFile = audioTrimActivity.waveView.getSoundFile();
                    int sampleRate = audioTrimActivity.audioInfo.sampleRate;
                    // Paste uses only the right bound, so clips are inserted at the end of the
                    // current selection and the left bound plays no part.
                    int rightClipPosition = audioTrimActivity.waveView.getRightClipPosition();
                    String fileName = audioTrimActivity.fileInfo.name;
                    String message;
                    if (soundFile == null) {
                        message = audioTrimActivity.getResources().getString(R.string.invalid_file);
                    } else {
                        // An empty clipboard falls through to the clipboard_null toast instead of
                        // starting a task.
                        if (!clipExporter.clips.isEmpty()) {
                            TaskManager.PasteTask pasteTask = new TaskManager.PasteTask();
                            // A new list is built, so clips added to or removed from
                            // clipExporter.clips after this point do not change the list this task
                            // holds.
                            pasteTask.clips = new ArrayList<>(clipExporter.clips);
                            pasteTask.soundFile = soundFile;
                            pasteTask.sampleRate = sampleRate;
                            pasteTask.insertPosition = rightClipPosition;
                            pasteTask.fileName = fileName;
                            TaskManager.getInstance().execute(audioTrimActivity, pasteTask);
                            // Leaving here skips the toast below; a paste that starts gets no
                            // message from this method.
                            break;
                        }
                        message = audioTrimActivity.getResources().getString(R.string.clipboard_null);
                    }
                    ToastUtils.showMessage(audioTrimActivity, 0, message);
                    break;
                }
                case R.string.audio_editor_reset:
                    // Reset updates the wave view's clip and empties the activity's history.
                    audioTrimActivity.waveView.updateClip(true);
                    audioTrimActivity.history.clear();
                    break;
                case R.string.audio_editor_tips:
                    audioTrimActivity.showTips(true);
                    break;
                // Titles not in the list built by loadItems are ignored.
                default:
                    break;
            }
        }
    }
}
