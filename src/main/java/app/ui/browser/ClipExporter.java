/*
 * Process-wide holder for the cutter's one copied clip and the checks before saving. clips holds
 * at most one SoundRange after a copy. saveClip shows a toast and stops on a missing sound or an
 * empty selection, and otherwise opens SaveClipDialog.
 */
package app.ui.browser;

import android.os.Bundle;

import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;
import java.util.List;

import app.audio.parser.SoundFile;
import app.base.ToastUtils;
import app.kit.ringtone.model.sound.SoundRange;
import app.ringtone.dialog.SaveClipDialog;
import music.mixer.audio.effect.dj.mixer.R;

/**
 * The cutter's clipboard and save entry: copy keeps the selected range of a sound as the only
 * clip, checkSelection refuses an empty selection with a toast, and saveClip opens the save
 * dialog for the current selection.
 */
public class ClipExporter {
    private static ClipExporter instance;
    public final List<SoundRange> clips = new ArrayList<>();

    public static ClipExporter getInstance() {
        if (instance == null) {
            synchronized (ClipExporter.class) {
                if (instance == null) {
                    instance = new ClipExporter();
                }
            }
        }
        return instance;
    }

    /**
     * A zero-length or reversed selection fails, e.g. left 500 and right 500.
     */
    public boolean checkSelection(AudioTrimActivity activity, int left, int right) {
        if (right - left <= 0) {
            ToastUtils.showToast(activity, R.string.selection_too_short);
            return false;
        }
        return true;
    }

    /**
     * Replaces rather than adds, so a second copy drops the first clip. The range is stored as a
     * start and a length: left 1000 and right 3500 give length 2500.
     */
    public void copyToClipboard(SoundFile soundFile, int sampleRate, int left, int right) {
        clips.clear();
        clips.add(new SoundRange(soundFile, left, right - left));
    }

    public void saveClip(AudioTrimActivity activity, SoundFile soundFile, Audio audio, int left, int right, boolean fade) {
        // The sound is checked before the selection, so at most one toast shows.
        if (soundFile == null) {
            ToastUtils.showToast(activity, R.string.invalid_file);
            return;
        }
        if (!checkSelection(activity, left, right)) {
            return;
        }
        // The dialog gets the audio and the fade flag as its arguments.
        SaveClipDialog dialog = new SaveClipDialog();
        Bundle args = new Bundle();
        args.putParcelable("audio", audio);
        args.putBoolean("enableFade", fade);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), null);
    }
}
