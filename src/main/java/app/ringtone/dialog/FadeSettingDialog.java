/*
 * A bottom sheet for choosing fade-in and fade-out lengths between 0 and 10 seconds in
 * tenth-second steps. newInstance stores the starting values as arguments, and onCreateView clamps
 * them and maps them onto two seek bars with range 0 to 100. onProgressChanged turns progress back
 * into seconds, updates the labels and enables or disables the step buttons at the ends. Save
 * pushes both values into whichever trim, merge or mix activity hosts the dialog, as seconds on
 * the activity and as milliseconds on its player, merge controller or mixer.
 */
package app.ringtone.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.base.activity.BActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.ringtone.activity.AudioMergeActivity;
import com.prisario.ringtone.activity.AudioMixActivity;
import com.prisario.ringtone.activity.AudioTrimActivity;

import app.ringtone.audio.dialog.BaseBottomDialog;
import app.base.ColorUtil;

import music.mixer.audio.effect.dj.mixer.R;

public class FadeSettingDialog extends BaseBottomDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public ImageView fadeInSubButton;
    public ImageView fadeInAddButton;
    public ImageView fadeOutSubButton;
    public ImageView fadeOutAddButton;
    public TextView fadeOutText;
    public TextView fadeInText;
    public SeekBar fadeOutSeekBar;
    public SeekBar fadeInSeekBar;
    /**
     * Fade lengths in seconds, updated from the seek bars by onProgressChanged and read by Save.
     */
    public float fadeIn;
    public float fadeOut;


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == fadeInSeekBar) {
            // Progress counts tenths of a second: progress 25 gives 2.5 and the label "2.5s". At
            // progress 100 the add button is disabled, at 0 the subtract button.
            fadeIn = progress / 10f;
            fadeInText.setText(fadeIn + "s");
            fadeInAddButton.setEnabled(progress != fadeInSeekBar.getMax());
            fadeInSubButton.setEnabled(progress != 0);
        } else if (seekBar == this.fadeOutSeekBar) {
            fadeOut = progress / 10f;
            fadeOutText.setText(fadeOut + "s");
            fadeOutAddButton.setEnabled(progress != fadeOutSeekBar.getMax());
            fadeOutSubButton.setEnabled(progress != 0);
        }
    }

    @Override
    public void onSeekFinished(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                this.dismissAllowingStateLoss();
                break;
            case R.id.save:
                dismissAllowingStateLoss();
                // Only the three known host activities receive the values; with any other host
                // Save just dismisses.
                BActivity activity = this.activity;
                if (activity instanceof AudioTrimActivity)//修剪时渐变
                {
                    AudioTrimActivity audioTrimActivity = (AudioTrimActivity) activity;
                    audioTrimActivity.fadeIn = this.fadeIn;
                    audioTrimActivity.fadeOut = this.fadeOut;
                    // Seconds become whole milliseconds by truncation, e.g. 2.5 s gives 2500.
                    audioTrimActivity.player.fadeInMillis = (int) (this.fadeIn * 1000);
                    audioTrimActivity.player.fadeOutMillis = (int) (this.fadeOut * 1000);
                } else
                    //合并时渐变
                    if (activity instanceof AudioMergeActivity) {
                        AudioMergeActivity audioMergeActivity = (AudioMergeActivity) activity;
                        audioMergeActivity.fadeIn = this.fadeIn;
                        audioMergeActivity.fadeOut = this.fadeOut;
                        audioMergeActivity.mergeController.fadeInMillis = (int) (this.fadeIn * 1000);
                        audioMergeActivity.mergeController.fadeOutMillis = (int) (this.fadeOut * 1000);
                        Log.d("TAG", new StringBuilder("onUpdateFade: ").append(audioMergeActivity.fadeIn).append(",").append(audioMergeActivity.fadeOut).toString());
                    } else
                        //混音时渐变
                        if (activity instanceof AudioMixActivity) {
                            AudioMixActivity audioMixActivity = (AudioMixActivity) activity;
                            audioMixActivity.fadeIn = this.fadeIn;
                            audioMixActivity.fadeOut = this.fadeOut;
                            // The mixer uses differently named fields, fadeInLength and
                            // fadeOutLength, but receives the same millisecond values.
                            audioMixActivity.mixer.fadeInLength = (int) (this.fadeIn * 1000);
                            audioMixActivity.mixer.fadeOutLength = (int) (this.fadeOut * 1000);
                            // The list refresh runs only when both fades are exactly zero, which
                            // progress 0 produces because 0 / 10f is exactly 0.0f.
                            if (Float.compare(fadeIn, 00f) == 0 && Float.compare(fadeOut, 00f) == 0)
                                audioMixActivity.refreshAudioList(audioMixActivity.audioList);
                        }
                break;
            case R.id.fade_in_add:
                // The step buttons move progress by one unit, 0.1 s, and stay within 0 and the
                // seek bar maximum; fadeIn itself changes only through onProgressChanged.
                if (fadeInSeekBar.getProgress() < fadeInSeekBar.getMax()) {
                    fadeInSeekBar.setProgress(fadeInSeekBar.getProgress() + 1);
                }
                break;
            case R.id.fade_in_sub:
                if (fadeInSeekBar.getProgress() > 0) {
                    fadeInSeekBar.setProgress(fadeInSeekBar.getProgress() - 1);
                }
                break;
            case R.id.fade_out_add:
                if (fadeOutSeekBar.getProgress() < fadeOutSeekBar.getMax()) {
                    fadeOutSeekBar.setProgress(fadeOutSeekBar.getProgress() + 1);
                }
                break;
            case R.id.fade_out_sub:
                if (fadeOutSeekBar.getProgress() > 0) {
                    fadeOutSeekBar.setProgress(fadeOutSeekBar.getProgress() - 1);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.fadeIn = bundle.getFloat("fadeIn");
            this.fadeOut = bundle.getFloat("fadeOut");
        }
        // Clamps to 0 to 10 seconds, the span the 100-step bars can show, e.g. 12 becomes 10 and
        // -1 becomes 0. Without arguments both start at 0.
        this.fadeIn = Math.max(0, Math.min(10, fadeIn));
        this.fadeOut = Math.max(0, Math.min(10, fadeOut));
        View view = inflater.inflate(R.layout.dialog_fade_setting, container, false);
        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        fadeInText = view.findViewById(R.id.fade_in);
        fadeOutText = view.findViewById(R.id.fade_out);
        fadeInSubButton = view.findViewById(R.id.fade_in_sub);
        fadeInAddButton = view.findViewById(R.id.fade_in_add);
        fadeOutSubButton = view.findViewById(R.id.fade_out_sub);
        fadeOutAddButton = view.findViewById(R.id.fade_out_add);
        fadeInSubButton.setOnClickListener(this);
        fadeInAddButton.setOnClickListener(this);
        fadeOutSubButton.setOnClickListener(this);
        fadeOutAddButton.setOnClickListener(this);
        androidx.core.widget.ImageViewCompat.setImageTintList(fadeInSubButton, ColorUtil.createColorStateList(-1, 0x80ffffff));
        androidx.core.widget.ImageViewCompat.setImageTintList(fadeInAddButton, ColorUtil.createColorStateList(-1, 0x80ffffff));
        androidx.core.widget.ImageViewCompat.setImageTintList(fadeOutSubButton, ColorUtil.createColorStateList(-1, 0x80ffffff));
        androidx.core.widget.ImageViewCompat.setImageTintList(fadeOutAddButton, ColorUtil.createColorStateList(-1, 0x80ffffff));
        fadeInSeekBar = view.findViewById(R.id.fade_in_seekbar);
        fadeOutSeekBar = view.findViewById(R.id.fade_out_seekbar);
        fadeInSeekBar.setOnSeekBarChangeListener(this);
        fadeOutSeekBar.setOnSeekBarChangeListener(this);
        fadeInSeekBar.setMax(100);
        fadeOutSeekBar.setMax(100);
        fadeInSeekBar.setProgress((int) (this.fadeIn * 10f));
        // Progress is the seconds value times ten, truncated: 2.55 s becomes 25, which corresponds
        // to 2.5 s.
        fadeOutSeekBar.setProgress((int) (this.fadeOut * 10f));
        return view;
    }

    /**
     * Packs the starting fade lengths, in seconds, under "fadeIn" and "fadeOut"; onCreateView
     * clamps whatever is passed here.
     */
    public static FadeSettingDialog newInstance(float fadeIn, float fadeOut) {
        FadeSettingDialog dialog = new FadeSettingDialog();
        Bundle bundle = new Bundle();
        bundle.putFloat("fadeIn", fadeIn);
        bundle.putFloat("fadeOut", fadeOut);
        dialog.setArguments(bundle);
        return dialog;
    }
}
