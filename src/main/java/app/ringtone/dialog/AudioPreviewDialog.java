/*
 * Dialog that previews one audio passed in its arguments under "audio", driving an
 * AudioPreviewPlayer that it creates in onCreateView and releases in onDestroyView. The dialog
 * registers as the player's listener before calling prepare, so the prepared, progress, state and
 * error callbacks update the play button, the time labels and the seek bar. User drags on the seek
 * bar seek the player directly. The seeking flag stops playback progress from moving the thumb
 * during a drag.
 */
package app.ringtone.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisario.ringtone.entity.Audio;

import app.base.DateUtils;
import app.base.ToastUtils;
import app.ringtone.audio.dialog.BaseDialogFragment;
import app.ringtone.player.AudioPreviewPlayer;

import music.mixer.audio.effect.dj.mixer.R;

public class AudioPreviewDialog extends BaseDialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, AudioPreviewPlayer.PreviewListener {

    public Audio audio;
    public ImageView playPauseButton;
    public TextView currentTimeView;
    public TextView totalTimeView;
    public SeekBar progressBar;
    public AudioPreviewPlayer player;
    /**
     * Set between onStartTrackingTouch and onStopTrackingTouch; while true, progress callbacks
     * update only the time text, not the seek bar.
     */
    public boolean seeking = false;

    @Override
    public void onCompleted() {

    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        playPauseButton.setSelected(playing);
    }

    @Override
    public void onPrepared(final Audio audio) {
        // The bar's range comes from the audio's duration, its progress comes from player
        // positions, and its value goes back to seekTo, so all three share one unit.
        progressBar.setMax(audio.duration);
        totalTimeView.setText(DateUtils.formatDuration(audio.duration));
        boolean isPlay = this.player.isPlaying();
        playPauseButton.setSelected(isPlay);
        // Pushes the current position at once, so the labels and bar are right before the first
        // progress callback arrives.
        onPlaybackProgress(player.getDuration(), player.getPosition());
    }

    @Override
    public void onPlaybackProgress(int totalDuration, int positionDuration) {
        currentTimeView.setText(DateUtils.formatDuration(positionDuration));
        if (!seeking) {
            progressBar.setProgress(positionDuration);
        }
    }

    @Override
    public void onError(int errorCode) {
        // One specific error code selects the invalid-file message; every other code shows the
        // generic error.
        ToastUtils.showToast(activity, errorCode == 1879048193 ? R.string.invalid_file : R.string.unknown_error);
    }

    @Override
    public void onClick(View view) {
        player.togglePlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing with the fragment stops the preview from playing while the dialog is not in the
        // foreground.
        player.pause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; the setProgress call in onPlaybackProgress also fires this
        // callback and must not seek the player back.
        if (fromUser) {
            player.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.audio = (Audio) bundle.getParcelable("audio");
        }


        View view = inflater.inflate(R.layout.dialog_audio_preview, container, false);
        currentTimeView = view.findViewById(R.id.current_time);
        totalTimeView = view.findViewById(R.id.total_time);
        playPauseButton = view.findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(this);
        progressBar = view.findViewById(R.id.progress);
        progressBar.setOnSeekBarChangeListener(this);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        player = new AudioPreviewPlayer();
        // The contains check stops the dialog from being registered twice and receiving each
        // callback twice.
        if (!player.listeners.contains(this)) {
            player.listeners.add(this);
        }
        // prepare runs after registration so that onPrepared reaches this dialog; audio stays null
        // if no arguments were given.
        player.prepare(audio);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters before release, so no callback reaches views that are being torn down.
        player.listeners.remove(this);
        player.release();
    }
}
