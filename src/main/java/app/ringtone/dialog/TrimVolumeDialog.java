/*
 * Bottom dialog for the trim screen that edits a volume from 0 to 5x and a playback speed from
 * 0.5x to 2x. Changes on either bar go through onProgressChanged to updateVolumeText or
 * updateSpeedText. Those refresh the label and step buttons and write the volume and speed fields.
 * Save copies the fields to the trim activity and applies them to its preview player, while the
 * step buttons only move the bars. speedToProgress and progressToSpeed convert between a speed and
 * a 0–1 bar fraction split at 0.2.
 */
package app.ringtone.dialog;

import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.view.SeekBar;
import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.view.MySeekBar;

import app.base.ColorUtil;
import app.base.ToastUtils;
import app.ringtone.audio.dialog.BaseBottomDialog;
import app.ringtone.player.AudioPreviewPlayer;
import app.style.Theme;

import music.mixer.audio.effect.dj.mixer.R;

public class TrimVolumeDialog extends BaseBottomDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public TextView volumeText, speedText;
    public ImageView volumeSubButton, volumeAddButton, speedSubButton, speedAddButton;
    public MySeekBar volumeSeekBar, speedSeekBar;
    public float volume;
    public float speed;
    /**
     * These bounds are the speeds progressToSpeed gives at fractions 0 and 1, and the speed step
     * buttons stop at them.
     */
    public float maxSpeed = 2f, minSpeed = 0.5f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            volume = arguments.getFloat("volume");
            speed = arguments.getFloat("speed");
        }
        View view = inflater.inflate(R.layout.dialog_trim_set_volume, container, false);
        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        volumeText = view.findViewById(R.id.volume);
        speedText = view.findViewById(R.id.speed);
        volumeSubButton = view.findViewById(R.id.volume_sub);
        volumeAddButton = view.findViewById(R.id.volume_add);
        speedSubButton = view.findViewById(R.id.speed_sub);
        speedAddButton = view.findViewById(R.id.speed_add);
        volumeSubButton.setOnClickListener(this);
        volumeAddButton.setOnClickListener(this);
        speedSubButton.setOnClickListener(this);
        speedAddButton.setOnClickListener(this);

        volumeSeekBar = view.findViewById(R.id.volume_seekBar);
        speedSeekBar = view.findViewById(R.id.speed_seekBar);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        speedSeekBar.setOnSeekBarChangeListener(this);

        volumeSeekBar.setMax((int) 500);
        volumeSeekBar.setSignProgress(100);
        // Progress is volume in percent, so 1.5 gives 150.
        volumeSeekBar.setProgress((int) (volume * 100));

        speedSeekBar.setMax((int) 100);
        speedSeekBar.setSignProgress(20);
        // Speed 1.5 gives fraction 0.6 and progress 60, and the cast truncates rather than rounds.
        // Progress 20 marks 1x, because speedToProgress(1) is 0.2.
        speedSeekBar.setProgress((int) (speedToProgress(speed) * speedSeekBar.getMax()));

        // Called directly so the labels, buttons and fields match the starting bars; it also
        // rewrites volume and speed from the bar positions.
        updateVolumeText(volumeSeekBar.getProgress());
        updateSpeedText(speedSeekBar.getProgress());
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // The values applied below are the ones onProgressChanged last wrote into the
                // fields.
                dismissAllowingStateLoss();
                if (activity instanceof AudioTrimActivity) {
                    AudioTrimActivity trimActivity = (AudioTrimActivity) activity;
                    float newVolume = volume;
                    float newSpeed = speed;
                    trimActivity.volume = newVolume;
                    trimActivity.speed = newSpeed;
                    AudioPreviewPlayer player = trimActivity.player;
                    // The player gets at most 1.0, while the uncapped value is kept in
                    // player.volume.
                    player.setVolume(newVolume > 1.0F ? 1.0F : newVolume);
                    player.volume = newVolume;
                    // Volumes above 100% are boosted with the loudness enhancer
                    if (newVolume > 1.0F) {
                        if (Build.VERSION.SDK_INT > 19) {
                            // Only the part above 1x goes to the enhancer: 1.5 gives (1.5 - 1) *
                            // 300 = 150, and 5x gives 1200.
                            player.enhancer.setTargetGain((int) ((newVolume - 1.0F) * 300.0F));
                            player.enhancer.setEnabled(true);
                        }
                    } else if (Build.VERSION.SDK_INT > 19) {
                        player.enhancer.setEnabled(false);
                    }
                    AudioPreviewPlayer clipPlayer = trimActivity.player;
                    // A speed outside 0 to 2 falls back to 1x before it reaches the player.
                    if (newSpeed < 0.0F || newSpeed > 2.0F) {
                        newSpeed = 1.0F;
                    }
                    // A playing player gets the new speed at once through its PlaybackParams, and
                    // only on API 23 and up. A stopped one is flagged with speedPending and keeps
                    // the value in speed.
                    if (clipPlayer.isPlaying()) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            PlaybackParams playbackParams = clipPlayer.player.getPlaybackParams();
                            playbackParams.setSpeed(newSpeed);
                            clipPlayer.player.setPlaybackParams(playbackParams);
                        }
                    } else {
                        clipPlayer.speedPending = true;
                    }
                    clipPlayer.speed = newSpeed;
                }
                break;
            case R.id.close:
                dismissAllowingStateLoss();
                break;
            case R.id.volume_add:
                if (volumeSeekBar.getProgress() < volumeSeekBar.getMax()) {
                    volumeSeekBar.setProgress(volumeSeekBar.getProgress() + 1);
                }
                break;
            case R.id.volume_sub:
                if (volumeSeekBar.getProgress() > 0) {
                    volumeSeekBar.setProgress(volumeSeekBar.getProgress() - 1);
                }
                break;
            case R.id.speed_add: {
                // Steps by 0.1x of speed rather than one bar unit, since a unit is worth a
                // different speed on each side of 1x. From progress 20 (1.0x), 1.1x maps back to
                // fraction 0.28 and progress 28, and a step past maxSpeed is clamped to it.
                float currentSpeed = progressToSpeed(speedSeekBar.getProgress() * 1f / speedSeekBar.getMax());
                if (currentSpeed < maxSpeed) {
                    if (currentSpeed + 0.1f > maxSpeed) {
                        speedSeekBar.setProgress(Math.round(speedSeekBar.getMax() * speedToProgress(maxSpeed)));
                    } else {
                        speedSeekBar.setProgress(Math.round(speedSeekBar.getMax() * speedToProgress(currentSpeed + 0.1f)));
                    }
                }
            }
            break;
            case R.id.speed_sub: {
                // Mirror of speed_add, stepping down 0.1x and clamping at minSpeed: from 1.0x,
                // 0.9x maps to fraction 0.16 and progress 16.
                float currentSpeed = progressToSpeed(speedSeekBar.getProgress() * 1f / speedSeekBar.getMax());
                if (currentSpeed > minSpeed) {
                    if (currentSpeed - 0.1f < minSpeed) {
                        speedSeekBar.setProgress(Math.round(speedSeekBar.getMax() * speedToProgress(minSpeed)));
                    } else {
                        speedSeekBar.setProgress(Math.round(speedSeekBar.getMax() * speedToProgress(currentSpeed - 0.1f)));
                    }
                }
            }
            break;
        }
    }

    // Speeds up to 1x take the first fifth of the bar, faster speeds the rest
    public final float speedToProgress(float speed) {
        if (speed > 1f) {
            return ToastUtils.inverseLerp(1f, 2f, speed) / 1.25f + 0.2f;
        } else {
            return ToastUtils.inverseLerp(0.5f, 1f, speed) / 5f;
        }
    }

    /**
     * Inverse of speedToProgress: fractions 0 to 0.2 are stretched by 5 onto 0.5x–1x, and
     * fractions 0.2 to 1 by 1.25 onto 1x–2x. For example, 0.6 gives (0.6 - 0.2) * 1.25 = 0.5 of
     * the way from 10 to 20, then / 10 = 1.5x.
     */
    public final float progressToSpeed(float progress) {
        if (progress < 0.2f) {
            return ToastUtils.lerp(5, 10, progress * 5f) / 10f;
        } else {
            return ToastUtils.lerp(10, 20, (progress - 0.2f) * 1.25f) / 10f;
        }
    }

    public final void updateVolumeText(int progress) {
        // Also sets the volume field, so the shown text and the saved value agree: progress 150
        // gives 1.5 and 150%.
        volume = progress / 100f;
        volumeText.setText(activity.getString(R.string.current_volume) + ": " + progress + "%");
        volumeAddButton.setEnabled(progress != volumeSeekBar.getMax());
        volumeSubButton.setEnabled(progress != 0);
    }

    public final void updateSpeedText(int progress) {
        // Speed is recomputed from the bar, and each step button is disabled exactly when speed
        // equals that bound.
        speed = progressToSpeed(progress * 1f / speedSeekBar.getMax());
        speedText.setText(activity.getString(R.string.audio_speed) + ": " + speed + " x");
        speedAddButton.setEnabled(speed != maxSpeed);
        speedSubButton.setEnabled(speed != minSpeed);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == volumeSeekBar) {
            updateVolumeText(progress);
        } else if (seekBar == speedSeekBar) {
            updateSpeedText(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onSeekFinished(SeekBar seekBar) {
    }

    @Override
    public boolean onTagMatched(Theme theme, Object tag, View view) {
        // Tagged icons get a tint of white and half-transparent white. Returning true marks the
        // tag as handled, and other tags go to the base class.
        if ("volumeDialogIcon".equals(tag)) {
            if (view instanceof ImageView) {
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(-1, 0x80ffffff));
            }
            return true;
        }
        return super.onTagMatched(theme, tag, view);
    }
}
