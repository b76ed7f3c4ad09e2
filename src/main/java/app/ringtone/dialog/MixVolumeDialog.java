/*
 * Volume dialog variant whose bar runs from 0 to 500, so volume goes from 0 to 5x instead of 0 to
 * 1. The base onCreateView calls the loadArguments and initSeekBar overrides here. Save is handled
 * here for the merge and mix screens, and every other click falls back to the base class.
 */
package app.ringtone.dialog;

import android.os.Bundle;
import android.view.View;

import com.prisario.music.view.SeekBar;
import com.prisario.ringtone.activity.AudioMergeActivity;
import com.prisario.ringtone.activity.AudioMixActivity;

import app.ringtone.player.MergeController;

import music.mixer.audio.effect.dj.mixer.R;

public class MixVolumeDialog extends VolumeDialog {
    @Override
    public void initSeekBar() {
        volumeSeekBar.setMax((int) 500);
        // 100 is the progress for 1.0 volume, because progress maps to volume as progress / 100.
        volumeSeekBar.setSignProgress(100);
        volumeSeekBar.setProgress((int)(volume * 100));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        volume = progress / 100f;
        updateVolumeText(progress);
    }

    @Override
    public void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            volume = arguments.getFloat("volume");
        }
        // Keeps the value between 0 and 5x, so 7.2 becomes 5; without arguments volume stays 0.
        volume = Math.max(0f, Math.min(5f, volume));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.save) {
            dismissAllowingStateLoss();
            if (activity instanceof AudioMergeActivity) {
                AudioMergeActivity mergeActivity = (AudioMergeActivity) activity;
                // The same total volume is stored on the activity and given to both merge players.
                mergeActivity.volume = volume;
                MergeController controller = mergeActivity.mergeController;
                controller.playerA.setTotalVolume(volume);
                controller.playerB.setTotalVolume(volume);
            } else if (activity instanceof AudioMixActivity) {
                ((AudioMixActivity) activity).applyVolume(volume);
            }
            return;
        }
        super.onClick(view);
    }
}
