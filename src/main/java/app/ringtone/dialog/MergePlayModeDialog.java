/*
 * Lets the user pick how merged clips are joined (none, a mute gap or an overlap) and how long
 * that gap or overlap is, in tenths of a second. onCreateView restores the mode and length from
 * the "playMode" and "intervalTime" arguments and sets up the two switches and seek bars. In
 * onClick, selecting one switch deselects the other, and tintSeekBar clears the length whenever it
 * disables a bar. onProgressChanged tracks the length as the user drags. The confirm button checks
 * the length, then passes mode and length to the host AudioMergeActivity's MergeController and
 * MergeSeekBar.
 */
package app.ringtone.dialog;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisario.ringtone.activity.AudioMergeActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.MergeSeekBar;

import app.ringtone.audio.dialog.BaseBottomDialog;
import app.ringtone.player.AudioList;
import app.ringtone.player.MergeController;
import app.style.Theme;
import app.style.ThemeManager;
import app.base.ToastUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class MergePlayModeDialog extends BaseBottomDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Only mode 0 has a constant; modes 1 and 2 appear as literals throughout the class.
     */
    public  static final int MODE_NONE = 0;
    // 0: none, 1: mute interval between clips, 2: overlap clips
    public int playMode = MODE_NONE;
    /**
     * Length in seconds shared by both modes, one decimal from the seek bars (progress / 10);
     * reset to 0 whenever tintSeekBar disables a bar.
     */
    public float interval;
    /**
     * The selected state of these images marks the active mode; onClick deselects one when the
     * other is selected.
     */
    public ImageView muteSwitch;
    public ImageView overlapSwitch;
    /**
     * Progress is in tenths of a second; only the bar of the active mode is enabled.
     */
    public SeekBar muteSeekBar;
    public SeekBar overlapSeekBar;
    /**
     * Labels for each mode's length, visible only for the active mode.
     */
    public TextView overlapText;
    public TextView muteText;

    /**
     * Handles confirm, both switches and any other view, which just dismisses. Every path that
     * does not return early ends by resetting both labels to "0.0s", including a successful
     * confirm.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.enter_tv) {
            // Without an AudioMergeActivity host there is no controller to update, so only the
            // labels are reset and the dialog stays open.
            if (!(activity instanceof AudioMergeActivity)) {
                muteText.setText("0.0s");
                overlapText.setText("0.0s");
                return;
            }
            // A zero length is treated as no effect, so any selected mode is dropped before
            // applying.
            if (interval == 0) {
                playMode = MODE_NONE;
            }
            // An overlap takes the length from both neighbouring clips, so every clip must last at
            // least twice the interval: with 1.5 s the limit is 3000 ms, and a 2500 ms clip shows
            // the error and keeps the dialog open.
            if (playMode == 2) {
                List<Audio> audioList = AudioList.getInstance().audios;
                int overlapTime = (int) (interval * 1000) * 2;
                for (Audio audio : audioList) {
                    if (overlapTime > audio.duration) {
                        ToastUtils.show(activity, R.string.overlap_error_tip);
                        return;
                    }
                }
            }
            dismissAllowingStateLoss();
            AudioMergeActivity audioMergeActivity = (AudioMergeActivity) activity;
            MergeController mergeController = audioMergeActivity.mergeController;
            // The controller gets the length only for an active mode; otherwise it gets 0.
            if (playMode != MODE_NONE) {
                mergeController.setPlayMode(playMode, interval);
            } else {
                mergeController.setPlayMode(playMode, 0.0f);
            }
            MergeSeekBar mergeSeekBar = audioMergeActivity.mergeSeekBar;
            // The seek bar takes the mode number as its drag direction and the length in
            // milliseconds, e.g. 0.8 s becomes 800; postInvalidate redraws it with these values.
            mergeSeekBar.dragDirection = playMode;
            mergeSeekBar.offset = (int) (interval * 1000);
            mergeSeekBar.postInvalidate();

        } else if (v.getId() == R.id.switch_mute) {
            // Turning mute on enables its bar. It also disables and clears the overlap bar through
            // tintSeekBar, which zeroes interval.
            muteSwitch.setSelected(!muteSwitch.isSelected());
            if (muteSwitch.isSelected()) {
                playMode = 1;
                muteSeekBar.setEnabled(true);
                overlapSeekBar.setEnabled(false);
                overlapSwitch.setSelected(false);
                tintSeekBar(overlapSeekBar);
                muteText.setVisibility(View.VISIBLE);
            } else {
                // Turning mute off falls back to overlap only if that switch is still selected.
                if (overlapSwitch.isSelected()) {
                    playMode = 2;
                } else {
                    playMode = MODE_NONE;
                }
                muteSeekBar.setEnabled(false);
                muteText.setVisibility(View.INVISIBLE);
            }
            overlapText.setVisibility(View.INVISIBLE);
            // If the mute bar was just disabled, tintSeekBar also resets its progress and the
            // interval.
            tintSeekBar(muteSeekBar);
        } else if (v.getId() == R.id.switch_overlap) {
            // Mirrors the mute branch for overlap mode; turning overlap on clears the mute bar and
            // interval through tintSeekBar.
            overlapSwitch.setSelected(!overlapSwitch.isSelected());
            if (overlapSwitch.isSelected()) {
                playMode = 2;
                overlapSeekBar.setEnabled(true);
                muteSeekBar.setEnabled(false);
                muteSwitch.setSelected(false);
                tintSeekBar(muteSeekBar);
                muteText.setVisibility(View.INVISIBLE);
                overlapText.setVisibility(View.VISIBLE);
            } else {
                if (muteSwitch.isSelected()) {
                    playMode = 1;
                } else {
                    playMode = MODE_NONE;
                }
                overlapSeekBar.setEnabled(false);
                muteText.setVisibility(View.INVISIBLE);
                overlapText.setVisibility(View.INVISIBLE);
            }
            tintSeekBar(overlapSeekBar);
        } else {
            dismissAllowingStateLoss();
        }
        muteText.setText("0.0s");
        overlapText.setText("0.0s");
    }

    /**
     * Missing arguments leave mode 0 and interval 0. For an active mode the bar progress is the
     * interval in tenths, e.g. 1.5 s gives 15. This setProgress is not user-driven, so
     * onProgressChanged leaves the labels as set here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle b = this.getArguments();
        if (b != null) {
            playMode = b.getInt("playMode");
            interval = b.getFloat("intervalTime");
        }
        View view = inflater.inflate(R.layout.dialog_merge_play_mode, container, false);
        ImageView cancelTv = view.findViewById(R.id.cancel_tv);
        ImageView enterTv = view.findViewById(R.id.enter_tv);
        cancelTv.setOnClickListener(this);
        enterTv.setOnClickListener(this);
        muteSwitch = view.findViewById(R.id.switch_mute);
        muteSwitch.setOnClickListener(this);
        overlapSwitch = view.findViewById(R.id.switch_overlap);
        overlapSwitch.setOnClickListener(this);
        muteSeekBar = view.findViewById(R.id.mute_seekBar);
        overlapSeekBar = view.findViewById(R.id.overlap_seekBar);
        muteSeekBar.setOnSeekBarChangeListener(this);
        overlapSeekBar.setOnSeekBarChangeListener(this);
        overlapText = view.findViewById(R.id.overlap_tv);
        muteText = view.findViewById(R.id.mute_tv);
        float value = interval;
        if (playMode == 1) {
            muteSwitch.setSelected(true);
            overlapSwitch.setSelected(false);
            muteSeekBar.setProgress((int) (value * 10));
            muteText.setVisibility(View.VISIBLE);
            interval = value;
            muteText.setText(interval + "s");
            overlapSeekBar.setEnabled(false);
        } else if (playMode == 2) {
            overlapSwitch.setSelected(true);
            muteSwitch.setSelected(false);
            overlapSeekBar.setProgress((int) (value * 10));
            overlapText.setVisibility(View.VISIBLE);
            interval = value;
            overlapText.setText(interval + "s");
            muteSeekBar.setEnabled(false);
        } else {
            muteSwitch.setSelected(false);
            overlapSwitch.setSelected(false);
            muteSeekBar.setEnabled(false);
            overlapSeekBar.setEnabled(false);
            overlapText.setVisibility(View.INVISIBLE);
            muteText.setVisibility(View.INVISIBLE);
        }
        // Posts two tasks on the seek bars after 100 ms, each holding this dialog.
        muteSeekBar.postDelayed(new DurationTask(this), 100);
        overlapSeekBar.postDelayed(new CurrentPositionTask(this), 100);
        return view;
    }

    /**
     * Disabling a bar clears its progress and the shared interval, so a disabled mode keeps no old
     * length. An enabled thumb takes the theme's primary colour. Before Lollipop the tint goes
     * through DrawableCompat on the thumb drawable, since setThumbTintList needs API 21.
     */
    public final void tintSeekBar(SeekBar seekBar) {
        Theme theme = ThemeManager.getInstance().getStyle();
        boolean b = seekBar.isEnabled();
        if (!b) {
            seekBar.setProgress(0);
            interval = 0.0f;
        }
        // Disabled seek bars get a translucent grey thumb
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekBar.setThumbTintList(ColorStateList.valueOf(b ? theme.getPrimaryColor() : 0x80E5E5E5));
        } else {
            Drawable thumb = seekBar.getThumb();
            DrawableCompat.setTintList(thumb, ColorStateList.valueOf(b ? theme.getPrimaryColor() : 0x80E5E5E5));
            seekBar.setThumb(thumb);
        }
    }

    /**
     * Only user drags change interval: progress 25 becomes 2.5, and the dragged bar's label shows
     * "2.5s". Both bars write the same field.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            interval = seekBar.getProgress() / 10f;
            if (seekBar == muteSeekBar) {
                muteText.setText(interval + "s");
            } else {
                overlapText.setText(interval + "s");
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
