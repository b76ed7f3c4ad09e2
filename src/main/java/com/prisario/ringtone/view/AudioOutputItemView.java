/*
 * Renders one row of an output-audio list and routes its taps to playback, selection and dialogs.
 * bindAudio chooses between two layouts by audio.state. One is the play controls: name, duration,
 * type label, play/pause icon and seek bar. The other is the progress controls: wait text or
 * progress bar, plus a close button. Each setter shows its own views and hides or unwires the
 * other's. Playback state comes from the shared PlayerManager singleton, and updatePlayState must
 * be called to refresh the icon and seek bar. Edit mode turns row taps into checkbox toggles
 * stored in audio.position and reported to the listener, which the code casts to
 * AudioOutputFragment.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;

import com.prisario.ringtone.activity.AudioOutputActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import app.base.DateUtils;
import app.base.Logger;
import d.f.b.thread.AppConfig;
import app.audio.dao.AudioUpdateDao;
import app.ringtone.player.PlayerManager;
import app.ringtone.render.task.RenderTaskManager;
import app.ringtone.dialog.CancelTaskDialog;
import app.ringtone.dialog.ItemMoreDialog;
import app.audio.MarkViewedTask;
import app.folder.ui.AudioOutputFragment;
import app.privacy.AndroidUtils;

import java.io.IOException;

import music.mixer.audio.effect.dj.mixer.R;

public class AudioOutputItemView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnLongClickListener {
    /**
     * Set by bindAudio and read by every handler and setter, so bindAudio must run before the view
     * is shown or clicked.
     */
    public Audio audio;
    public Context context;
    /**
     * When true, row taps toggle the checkbox instead of playing, and the more button and unviewed
     * dot stay hidden.
     */
    public boolean editMode;
    /**
     * Declared as the empty interface but cast to AudioOutputFragment wherever it is used, so only
     * that fragment type may be passed.
     */
    public OnItemCheckListener itemCheckListener;
    public FrameLayout listLayout;
    public LinearLayout itemLayout;
    public ImageView playIcon;
    public TextView nameText, waitText, timeText, sizeText, progressText, timeLabel;
    public LinearLayout contentLayout, seekLayout;
    public ProgressBar progressBar;
    public View unViewedImage;
    public AppCompatImageView moreButton, closeButton;
    public ImageView checkBox;
    public LinearLayout playLayout;
    public SeekBar seekBar;

    public AudioOutputItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
        this.itemCheckListener = onItemCheckListener;
    }

    public AudioOutputItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.fragment_audio_output_item_view, this, true);
        itemLayout = root.findViewById(R.id.music_item);
        playIcon = root.findViewById(R.id.ivPLay);
        nameText = root.findViewById(R.id.list_item_text_name);
        waitText = root.findViewById(R.id.waitText);
        contentLayout = root.findViewById(R.id.layout);
        seekLayout = root.findViewById(R.id.seekLayout);
        timeText = root.findViewById(R.id.list_item_time);
        sizeText = root.findViewById(R.id.list_item_text_size);
        progressBar = root.findViewById(R.id.seekBar);
        progressText = root.findViewById(R.id.progressText);
        listLayout = root.findViewById(R.id.list_layout);
        moreButton = root.findViewById(R.id.list_item_more);
        closeButton = root.findViewById(R.id.list_item_close);
        checkBox = root.findViewById(R.id.list_item_checkbox);

        playLayout = root.findViewById(R.id.play_layout);
        seekBar = root.findViewById(R.id.skProgress);
        timeLabel = root.findViewById(R.id.tvTime);
        unViewedImage = root.findViewById(R.id.un_viewed_iamge);
    }


    /**
     * State 0, or state 2 when the audio is not the one RenderTaskManager currently reports, gets
     * the play controls. Every other case, including state 1 and a state 2 audio that is the
     * current render, gets the progress controls. The play setter runs first, so listLayout ends
     * as the second setter leaves it.
     */
    public void bindAudio(Audio audio, boolean editMode) {
        this.audio = audio;
        this.editMode = editMode;
        nameText.setText(audio.getDisplayName());
        if (audio.state == 0 || (audio.state == 2 && !RenderTaskManager.getInstance().getCurrentAudio().equals(this.audio))) {
            setPlayControlsVisible(true);
            setProgressControlsVisible(false);
            // 设置点击事件
            playIcon.setOnClickListener(this);
            // 处理已编辑状态
            if (audio.state == 2) {
                if (!RenderTaskManager.getInstance().getCurrentAudio().equals(this.audio)) {
                    // A state 2 item that reaches here is not the current render. Its duration is
                    // read from the file, then both the duration and state 0 are saved through
                    // AudioUpdateDao and mirrored on the object, so the next bind takes the plain
                    // state 0 path.
                    int duration = getDuration(audio.data);
                    audio.duration = duration;
                    AudioUpdateDao.getInstance().updateDuration(this.audio, duration);
                    AudioUpdateDao.getInstance().updateState(this.audio, 0);
                    this.audio.state = 0;
                }
            }

            timeText.setText(DateUtils.formatDuration(audio.duration));
            // The label is picked by exact audioType: 8, 4 and 2 map to three strings, and any
            // other value maps to the fourth.
            sizeText.setText(context.getString(audio.audioType == 8 ? R.string.ring_type_0 :
                    audio.audioType == 4 ? R.string.ring_type_1 :
                            audio.audioType == 2 ? R.string.ring_type_2 : R.string.ring_type_3));

            // The seek bar's range is audio.duration, so PlayerManager positions in the same unit
            // map straight onto it.
            seekBar.setMax(audio.duration);
            seekBar.setOnSeekBarChangeListener(this);

            PlayerManager playerManager = PlayerManager.getInstance();
            // The first argument is whether this row's audio is the one PlayerManager is playing;
            // the player's preparing and playing flags follow.
            updatePlayState(audio.equals(playerManager.getPlayingAudio()), playerManager.player.preparing, playerManager.isPlaying());
        } else {
            setPlayControlsVisible(false);
            setProgressControlsVisible(true);

        }
    }

    /**
     * Reads the file's duration metadata, which is in milliseconds, and narrows it to int. It
     * returns 0 for a null or empty url, or when reading or parsing fails.
     */
    private int getDuration(String url) {
        long duration = 0L;
        if (url != null && !url.isEmpty()) {
            MediaMetadataRetriever mmr = null;
            try {
                mmr = new MediaMetadataRetriever();
                mmr.setDataSource(url);
                duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The retriever is released whenever it was created, whether extraction succeeded
                // or threw.
                try {
                    if (mmr != null) {
                        mmr.release();
                    }
                } catch (IOException e) {
                    Logger.logException("Utils", e);
                }
            }
        }
        return (int) duration;
    }

    /**
     * Sets ringType to 1 and hides the unviewed dot at once. MarkViewedTask is queued on the IO
     * executor only when the value was not already 1, so repeated taps persist once.
     */
    public final void markAsViewed() {
        boolean changed = audio.ringType != 1;
        audio.ringType = 1;
        unViewedImage.setVisibility(GONE);
        if (changed) {
            AppConfig.getIoExecutor().execute(new MarkViewedTask(this));
        }
    }

    /**
     * Showing in edit mode displays the checkbox, checked when audio.position is 1, and hides the
     * more button and dot. Otherwise the more button is wired and the dot appears only for
     * ringType 0. Row click and long click are attached in both modes and removed when hiding.
     */
    public final void setPlayControlsVisible(boolean visible) {
        if (visible) {
            contentLayout.setVisibility(VISIBLE);
            if (editMode) {
                checkBox.setVisibility(VISIBLE);
                checkBox.setSelected(audio.position == 1);
                listLayout.setVisibility(GONE);
                moreButton.setVisibility(GONE);

                unViewedImage.setVisibility(GONE);
            } else {
                checkBox.setVisibility(GONE);
                checkBox.setSelected(false);
                listLayout.setVisibility(VISIBLE);
                moreButton.setVisibility(VISIBLE);
                moreButton.setOnClickListener(this);

                unViewedImage.setVisibility(audio.ringType == 0 ? VISIBLE : GONE);
            }
            itemLayout.setOnClickListener(this);
            itemLayout.setOnLongClickListener(this);
        } else {
            checkBox.setVisibility(GONE);
            checkBox.setSelected(false);
            listLayout.setVisibility(GONE);
            contentLayout.setVisibility(GONE);
            moreButton.setVisibility(GONE);

            itemLayout.setOnClickListener(null);
            itemLayout.setOnLongClickListener(null);
        }
    }

    /**
     * State 1 shows only the wait text; any other state shows the progress bar and text. The close
     * button is wired in both cases. Hiding clears these views but leaves listLayout untouched.
     */
    public final void setProgressControlsVisible(boolean visible) {
        if (visible) {
            if (audio.state == 1) {
                waitText.setVisibility(VISIBLE);
                seekLayout.setVisibility(GONE);
            } else {
                seekLayout.setVisibility(VISIBLE);
                waitText.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                progressText.setVisibility(VISIBLE);
            }

            unViewedImage.setVisibility(GONE);

            listLayout.setVisibility(VISIBLE);
            closeButton.setVisibility(VISIBLE);
            closeButton.setOnClickListener(this);
        } else {
            seekLayout.setVisibility(GONE);
            waitText.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            progressText.setVisibility(GONE);
            closeButton.setVisibility(GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // Outside edit mode, any tap on a wired view marks the item viewed before the tap is
        // dispatched.
        if (!editMode) {
            markAsViewed();
        }
        switch (v.getId()) {
            case R.id.list_item_close:
                showCloseDialog(audio, context);
                break;
            case R.id.list_item_more:
                // Only the more dialog is gated by AndroidUtils.isClickAllowed; close, row and
                // play taps are not.
                if (AndroidUtils.isClickAllowed()) {
                    showMoreDialog(audio, context);
                }
                break;
            case R.id.music_item:
                if (editMode) {
                    // The toggle is computed from the stored flag, not the checkbox, so
                    // audio.position stays the source; position 1 becomes unselected and 0.
                    checkBox.setSelected(audio.position != 1);
                    audio.position = checkBox.isSelected() ? 1 : 0;
                    if (itemCheckListener != null) {
                        ((AudioOutputFragment) itemCheckListener).setAudioSelected(checkBox.isSelected(), audio, true);
                    }
                } else {
                    playPausePlayer();
                }
                break;
            case R.id.ivPLay:
                if (editMode) {
                    // Edit mode skipped the mark at the top of the method, so a play-icon tap
                    // marks the item viewed here, making it count in both modes.
                    markAsViewed();
                }
                playPausePlayer();
                break;
        }
    }

    /**
     * The context must be a BaseActivity, since its support FragmentManager hosts the dialog.
     */
    private void showMoreDialog(Audio audio, Context context) {
        ItemMoreDialog moreDialog = ItemMoreDialog.newInstance(audio);
        FragmentManager fm = ((BaseActivity) context).getSupportFragmentManager();
        moreDialog.show(fm, null);
    }

    private void showCloseDialog(Audio audio, Context context) {
        CancelTaskDialog cancelDialog = new CancelTaskDialog();
        Bundle bundle = new Bundle();
        // The cancel dialog receives the audio as a Parcelable under the key "audio".
        bundle.putParcelable("audio", audio);
        cancelDialog.setArguments(bundle);
        FragmentManager fm = ((BaseActivity) context).getSupportFragmentManager();
        cancelDialog.show(fm, null);
    }

    /**
     * A different audio is started with play, while the same audio toggles between pause and
     * resume. Before starting, the adapter's playingPosition is set to the list index of the
     * previously playing audio, or -1 when indexOf finds no match.
     */
    private void playPausePlayer() {
        Audio playingAudio = PlayerManager.getInstance().getPlayingAudio();
        if (!audio.equals(playingAudio)) {
            if (itemCheckListener != null) {
                AudioOutputFragment.AudioOutputAdapter adapter = ((AudioOutputFragment) itemCheckListener).adapter;
                if (adapter != null) {
                    adapter.playingPosition = adapter.audios.indexOf(playingAudio);
                    PlayerManager.getInstance().play(audio);
                    return;
                }
            }
            PlayerManager.getInstance().play(audio);
        } else {
            PlayerManager.getInstance().togglePlay();
        }
    }


    @Override
    public boolean onLongClick(View v) {
        // A long press outside edit mode enters the activity's select mode once, with this item
        // selected first (position 1). The fragment's activity must be an AudioOutputActivity. It
        // returns true in every case, so the press is consumed.
        if (itemCheckListener != null && !editMode) {
            Audio audio = this.audio;
            AudioOutputFragment fragment = (AudioOutputFragment) itemCheckListener;
            AudioOutputActivity activity = (AudioOutputActivity) fragment.activity;
            if (!activity.selectMode) {
                audio.position = 1;
                activity.selectMode = true;
                activity.updateToolbar();
                ((AudioOutputFragment) activity.getCurrentFragment()).setSelectMode(activity.selectMode);
                fragment.setAudioSelected(true, audio, true);
            }
        }
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the player. The setProgress calls in updatePlayState report
        // fromUser as false and are ignored, so they trigger no seek.
        if (fromUser) {
            PlayerManager.getInstance().player.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Only the current, prepared audio shows the seek bar and a "current/total" time label, with a
     * pause icon while playing. Any other case shows the type icon from
     * AndroidUtils.getAudioIconRes and hides the bar.
     */
    public void updatePlayState(boolean playing, boolean waiting, boolean playingState) {
        if (playing && !waiting) {
            playIcon.setImageResource(playingState ?
                    R.drawable.vector_main_pause :
                    AndroidUtils.getAudioIconRes(audio));
            playLayout.setVisibility(View.VISIBLE);
            PlayerManager manager = PlayerManager.getInstance();
            seekBar.setProgress(manager.getCurrentPosition());
            timeLabel.setText(DateUtils.formatDuration(manager.getCurrentPosition()) + "/" + DateUtils.formatDuration(manager.getDuration()));
        } else {
            playIcon.setImageResource(AndroidUtils.getAudioIconRes(audio));
            playLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An empty marker type; the listener is used only through a cast to AudioOutputFragment.
     */
    public interface OnItemCheckListener {
    }
}
