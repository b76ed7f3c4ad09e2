/*
 * RecyclerView row for one audio whose behaviour depends on the viewType fixed in the constructor.
 * The constructor shows the more button, the selection checkbox or neither, and routes clicks on
 * the play button, the more button and the whole row to onClick. bind fills the texts and the
 * checkbox from the shared AudioList, then updatePlayState mirrors the PlayerManager's current
 * audio and shows the progress layout only while this row's audio plays. Selecting or adding an
 * audio first runs AudioUtils.checkForSupport on the IO executor, then changes the AudioList on
 * the UI thread.
 */
package app.ui.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.audio.AudioUtils;
import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.SimplePlayImage;

import app.base.DateUtils;
import app.base.ToastUtils;
import d.f.b.thread.AppConfig;
import app.ringtone.dialog.ItemMoreDialog;
import app.ringtone.dialog.MergeItemMoreDialog;
import app.ringtone.player.AudioList;
import app.ringtone.player.PlayerManager;
import app.privacy.AndroidUtils;

import music.mixer.audio.effect.dj.mixer.R;

public class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public BaseActivity activity;
    public Audio audio;
    public LinearLayout playLayout;
    public ImageView playButton;
    public ImageView moreButton;
    public ImageView checkBox;
    public SimplePlayImage stateView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView durationView;
    public SeekBar progressBar;
    public TextView currentTimeView;
    public TextView maxTimeView;

    /**
     * Set by the caller and fixed for this holder; 1 and 100 show the more button, 2, 3 and 5 show
     * the checkbox, and any other value shows neither.
     */
    public int viewType;

    @SuppressLint("StringFormatMatches")
    @Override
    public void onClick(View v) {
        if (v == playButton) {
            // Tapping a row whose audio is not current starts it; tapping the current audio
            // toggles pause.
            if (!audio.equals(PlayerManager.getInstance().getCurrentAudio())) {
                PlayerManager.getInstance().play(audio);
            } else {
                PlayerManager.getInstance().togglePause();
            }
            // For viewType 100 the player takes this row's own volume, applied after play or
            // toggle.
            if (viewType == 100) {
                PlayerManager.getInstance().player.setVolume(audio.volume);
            }
        } else if (v == moreButton) {
            // Type 100 opens MergeItemMoreDialog with this row's adapter position and type 1 opens
            // ItemMoreDialog; other types have no visible more button.
            if (viewType == 100) {
                MergeItemMoreDialog.newInstance(5, getAdapterPosition(), audio).show(activity.getSupportFragmentManager(), null);
            } else if (viewType == 1) {
                ItemMoreDialog.newInstance(audio).show(activity.getSupportFragmentManager(), null);
            }
        } else {
            if (viewType == 1) {
                // Nothing happens when AndroidUtils.isClickAllowed returns false; otherwise
                // playback is paused before the trim screen opens for this audio.
                if (AndroidUtils.isClickAllowed()) {
                    if (PlayerManager.getInstance().isPlaying()) {
                        PlayerManager.getInstance().player.pause();
                    }
                    AudioTrimActivity.open(activity, audio);
                }
            } else if (viewType == 3 || viewType == 2 || viewType == 5) {
                // A selected row can always be deselected; the limits below apply only when
                // adding.
                if (checkBox.isSelected()) {
                    checkBox.setSelected(false);
                    AudioList.getInstance().select(audio, false);
                } else {
                    if (viewType == 3) {
                        // Type 3 caps the selection at 2 audios, and types 2 and 5 cap it at 10;
                        // with 2 already selected in type 3, a limit message is shown and nothing
                        // is added.
                        if (AudioList.getInstance().getCount() >= 2) {
                            ToastUtils.showMessage(activity, 0, activity.getString(R.string.data_limit, 2));
                            return;
                        }
                    } else if (viewType == 2 || viewType == 5) {
                        if (AudioList.getInstance().getCount() >= 10) {
                            ToastUtils.showMessage(activity, 0, activity.getString(R.string.data_limit, 10));
                            return;
                        }
                    }
                    // The support check runs on the IO executor, and only a passing result touches
                    // the checkbox and the list, back on the UI thread.
                    AppConfig.getIoExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (AudioUtils.checkForSupport(audio.data, 44100, 2)) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkBox.setSelected(true);
                                        // The contains check stops the same audio from being added
                                        // to the selection twice.
                                        if (!AudioList.getInstance().contains(audio)) {
                                            AudioList.getInstance().select(audio, true);
                                        }
                                    }
                                });
                            } else {
                                // An unsupported file leaves the row unselected; only types 3 and
                                // 2 show a message, and type 5 shows none.
                                if (viewType == 3) {
                                    ToastUtils.showToast(activity, R.string.error_mix_text_tip);
                                } else if (viewType == 2) {
                                    ToastUtils.showToast(activity, R.string.error_merger_text_tip);
                                }
                            }
                        }
                    });
                }
            } else {
                // Any other viewType picks the audio directly: a supported file not yet in the
                // list is added and the activity finishes with RESULT_OK, while an unsupported
                // file does nothing.
                AppConfig.getIoExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (AudioUtils.checkForSupport(audio.data, 44100, 2)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!AudioList.getInstance().contains(audio)) {
                                        AudioList.getInstance().add(audio);
                                        activity.setResult(Activity.RESULT_OK);
                                        activity.finish();
                                    }
                                }
                            });

                        }
                    }
                });
            }
        }
    }

    public AudioViewHolder(View view, BaseActivity activity, int viewType) {
        super(view);
        this.activity = activity;
        this.viewType = viewType;
        playButton = view.findViewById(R.id.item_image);
        moreButton = view.findViewById(R.id.item_more);
        checkBox = view.findViewById(R.id.item_checkbox);
        titleView = view.findViewById(R.id.item_title);
        subtitleView = view.findViewById(R.id.item_subtitle);
        durationView = view.findViewById(R.id.item_duration);
        stateView = view.findViewById(R.id.item_state);
        playLayout = view.findViewById(R.id.play_layout);
        progressBar = view.findViewById(R.id.skProgress);
        currentTimeView = view.findViewById(R.id.current_time);
        maxTimeView = view.findViewById(R.id.max_time);

        progressBar.setOnSeekBarChangeListener(this);

        if (this.viewType == 1) {
            moreButton.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
            moreButton.setOnClickListener(this);
        } else if (this.viewType == 100) {
            moreButton.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
            moreButton.setOnClickListener(this);
        } else if (this.viewType == 3 || this.viewType == 2 || this.viewType == 5) {
            moreButton.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
        }

        playButton.setOnClickListener(this);
        // A click on the whole row also reaches onClick, where anything other than the play or
        // more button falls to the final branch.
        view.setOnClickListener(this);
    }

    public void bind(Audio audio, String keyword, int color) {
        this.audio = audio;
        // A non-null keyword highlights its matches in the display name with the given color.
        if(keyword!=null)
           titleView.setText(AndroidUtils.highlightKeyword(audio.getDisplayName(), keyword, color));
        else
            titleView.setText(audio.getDisplayName());
        subtitleView.setText(AndroidUtils.getAudioTypeLabel(activity, audio));
        durationView.setText(DateUtils.formatDuration(audio.duration));
        // Types 1 and 4 leave the checkbox alone; every other type reads its state from
        // AudioList's selected set.
        if (viewType != 1 && viewType != 4) {
            checkBox.setSelected(AudioList.getInstance().selectedAudios.contains(audio));
        }
        // The seek bar range is this audio's duration, matching the player positions set in
        // updatePlayState.
        progressBar.setMax(audio.duration);
        PlayerManager player = PlayerManager.getInstance();
        // A row is current when its audio equals the player's current audio; passing the preparing
        // flag makes a current row that is still loading look idle.
        updatePlayState(audio.equals(player.getCurrentAudio()), player.player.preparing, player.isPlaying());
    }

    public void updatePlayState(boolean currenPLay, boolean prepareing, boolean playing) {
        // A current audio that is still preparing is drawn like any other row.
        if (currenPLay && !prepareing) {
            durationView.setVisibility(View.GONE);
            stateView.setVisibility(View.VISIBLE);
            if (playing) {
                playButton.setImageResource(R.drawable.vector_main_pause);
                stateView.startAnimation();
                playLayout.setVisibility(View.VISIBLE);
                progressBar.setProgress(PlayerManager.getInstance().getCurrentPosition());
                currentTimeView.setText(DateUtils.formatDuration(PlayerManager.getInstance().getCurrentPosition()));
                maxTimeView.setText(DateUtils.formatDuration(PlayerManager.getInstance().getDuration()));
                // Returning here keeps playLayout visible; every other path falls through and
                // hides it.
                return;
            }
            // A paused current audio keeps the state view visible, stops its animation and shows
            // the audio's icon.
            playButton.setImageResource(AndroidUtils.getAudioIconRes(audio));
            stateView.animating = false;
        } else {
            playButton.setImageResource(AndroidUtils.getAudioIconRes(audio));
            durationView.setVisibility(View.VISIBLE);
            stateView.animating = false;
            stateView.setVisibility(View.GONE);
        }
        playLayout.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, and they seek the shared player directly.
        if (fromUser)
            PlayerManager.getInstance().player.seekTo(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
