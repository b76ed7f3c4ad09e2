/*
 * Lets the user review, reorder, preview and merge the shared AudioList into one file. initView
 * wires the views, starts a TranscodeTask over AudioList's audios and registers with
 * PlayerManager. When transcoding finishes, onFinished stores the result back in AudioList, and
 * refreshAudioList hands the durations to the seek bar and the audios to the MergeController.
 * Single-file preview runs through PlayerManager and whole-merge preview through the controller's
 * players, and each side pauses the other before it plays. The merge button packs every audio into
 * AudioSource objects and passes them, with the fade, volume, play mode and interval settings, to
 * AudioRenderActivity.
 */
package com.prisario.ringtone.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.prisario.music.view.SeekBar;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioSource;
import com.prisario.ringtone.view.MergeSeekBar;
import com.prisario.ringtone.view.MessageProgressBar;
import com.prisario.ringtone.view.SimplePlayImage;
import com.prisario.mix.view.MusicRecyclerView;
import com.prisario.ringtone.view.recycle.WrapContentLinearLayoutManager;

import app.style.Theme;
import app.style.ThemeManager;
import app.util.AppUtils;
import app.privacy.AndroidUtils;
import app.base.DateUtils;
import app.base.FileUtils;
import app.base.ResUtils;
import app.base.ToastUtils;
import app.ringtone.audio.dialog.AudioPlaybackListener;
import app.ui.empty.EmptyState;
import app.ringtone.dialog.FadeSettingDialog;
import app.ringtone.dialog.MergeItemMoreDialog;
import app.ringtone.dialog.MergePlayModeDialog;
import app.ringtone.dialog.MixVolumeDialog;
import app.core.module.model.TimeRange;
import app.model.event.ItemAudioEvent;
import app.model.event.ItemDurationEvent;
import app.model.event.ItemPlayStateEvent;
import app.ringtone.player.AudioList;
import app.ringtone.player.AudioPreviewPlayer;
import app.ringtone.player.MergeController;
import app.ringtone.player.PlayerManager;
import app.ringtone.player.TranscodeTask;
import util.KeyboardVisibilityListener;
import app.ui.adapter.BaseGridAdapter;
import app.ui.adapter.DragAwareHolder;
import app.ui.adapter.DragCallback;
import app.ui.adapter.ItemMoveListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * Listens to PlayerManager for single-file playback, to the merge seek bar, to TranscodeTask
 * progress and to the per-item dialog, all on this one activity instance.
 */
@SuppressLint("NotifyDataSetChanged")
public class AudioMergeActivity extends BaseActivity implements View.OnClickListener, AudioPlaybackListener, SeekBar.OnSeekBarChangeListener,
        TranscodeTask.TranscodeListener, MergeItemMoreDialog.Callback {
    public LinearLayout bottomLayout;
    public EditText nameEdit;
    public TextView durationView;
    public TextView currentTimeView;
    public TextView mergeButton;
    public ImageView playPauseButton;
    public AudioAdapter adapter;
    public MusicRecyclerView recyclerView;
    public ItemTouchHelper itemTouchHelper;
    public MergeSeekBar mergeSeekBar;
    public EmptyState emptyLayout;
    public MessageProgressBar loadingBar;
    public Toolbar toolbar;

    /**
     * Fade times and output volume are read by the fade and volume dialogs and sent to the render
     * screen. The defaults are no fade and unity volume.
     */
    public float fadeIn = 0f;
    public float fadeOut = 0f;
    public float volume = 1f;
    public MergeController mergeController;
    public TranscodeTask transcodeTask;

    /**
     * Static so its value outlives this activity. onClick sets it when the user leaves through the
     * add button, and start() clears it on each new launch.
     */
    public static AtomicBoolean sAddingFiles = new AtomicBoolean(false);

    /**
     * Clears the highlight on the previously selected row, then finds the new audio by indexOf,
     * which gives -1 when it is not in the list, and highlights that row. ItemPlayStateEvent
     * payloads take the partial-bind path in onBindViewHolder, so only the play icon and animation
     * are redrawn.
     */
    @Override
    public void onAudioChanged(Audio audio) {
        AudioAdapter adapter = this.adapter;
        if (adapter.selectedPosition != -1) {
            adapter.notifyItemChanged(adapter.selectedPosition, new ItemPlayStateEvent(false, true, false));
        }
        if (adapter.getDataCount() > 0) {
            adapter.selectedPosition = adapter.audioList.indexOf(audio);
        }
        if (adapter.selectedPosition != -1) {
            PlayerManager manager = PlayerManager.getInstance();
            adapter.notifyItemChanged(adapter.selectedPosition, new ItemPlayStateEvent(true, manager.player.preparing, manager.isPlaying()));
        }
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        PlayerManager manager = PlayerManager.getInstance();
        AudioAdapter adapter = this.adapter;
        Audio audio = manager.getCurrentAudio();
        boolean isStopped = manager.player.preparing;
        if (adapter.getDataCount() > 0) {
            int index = adapter.audioList.indexOf(audio);
            if (index != -1) {
                adapter.notifyItemChanged(index, new ItemPlayStateEvent(true, isStopped, isPlaying));
            }
        }
    }

    @Override
    public void onPlaybackProgress(int progress, int max) {
    }

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {

        ResUtils.fitStatusBarSpace(contentView.findViewById(R.id.status_bar_space));
        toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_search_clear);
        toolbar.setTitle(R.string.main_title_name_library);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        loadingBar = findViewById(R.id.loading);
        nameEdit = findViewById(R.id.title);
        durationView = findViewById(R.id.duration);
        currentTimeView = findViewById(R.id.current_time);

        playPauseButton = findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(this);
        mergeSeekBar = findViewById(R.id.seekBar);
        mergeSeekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        mergeButton = findViewById(R.id.merge);
        mergeButton.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new AudioAdapter();
        recyclerView.setAdapter(adapter);
        // Long-press dragging is turned off, so a drag can only start from the handle through
        // AudioHolder.onTouch.
        DragCallback callback = new DragCallback(null);
        callback.longPressDragEnabled = false;
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        emptyLayout = new EmptyState(recyclerView, (ViewStub) contentView.findViewById(R.id.layout_list_empty));
        emptyLayout.emptyImageRes = R.drawable.ringtone_empty;
        emptyLayout.emptyText = getString(R.string.music_null);

        mergeController = new MergeController();
        mergeController.listener = playbackListener;
        transcodeTask = new TranscodeTask();
        // The contains check stops the activity from registering twice, which would deliver each
        // transcode callback twice.
        if (!transcodeTask.listeners.contains(this)) {
            transcodeTask.listeners.add(this);
        }
        transcodeTask.start(AudioList.getInstance().audios, false);

        // Brings the row highlight in line with whatever PlayerManager is already playing when the
        // screen opens.
        onAudioChanged(PlayerManager.getInstance().getCurrentAudio());
        // The event's duration field carries the item count here, so this call sets the title and
        // the merge button's enabled state from the current list size.
        onEvent(new ItemDurationEvent(AudioList.getInstance().count()));
        PlayerManager playerManager = PlayerManager.getInstance();
        if (!playerManager.listeners.contains(this)) {
            playerManager.listeners.add(this);
        }
        // Limits the output name to 120 characters before the app's input filter is added.
        AndroidUtils.setMaxInputLength(nameEdit, 120);
        AppUtils.addInputFilter(nameEdit);
        // Selects the whole name on tap, so typing replaces the generated default. Returning false
        // lets the EditText still handle the touch and show the cursor and keyboard.
        nameEdit.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                nameEdit.setSelectAllOnFocus(true);
                nameEdit.selectAll();
            }
            return false;
        });

        bottomLayout = contentView.findViewById(R.id.bottom_operation_layout);
        KeyboardVisibilityListener visibilityListener = new KeyboardVisibilityListener(contentView);
        KeyboardVisibilityListener.KeyboardListener listener = new KeyboardVisibilityListener.KeyboardListener() {
            @Override
            public void onKeyboardShow(int height) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
                // The bar's bottom margin is the height reported by the keyboard listener, minus
                // the screen height, the navigation bar height and the current height of the
                // banner view.
                params.bottomMargin = height - ResUtils.getScreenHeight(AudioMergeActivity.this) - AndroidUtils.getNavigationBarHeight(AudioMergeActivity.this) - findViewById(R.id.main_adv_banner_layout).getHeight();
                bottomLayout.setLayoutParams(params);
            }

            @Override
            public void onKeyboardHide() {
                // Puts the bar back at the bottom edge once the keyboard is hidden.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
                params.bottomMargin = 0;
                bottomLayout.setLayoutParams(params);
            }
        };
        visibilityListener.listeners.add(listener);
        contentView.findViewById(R.id.audio_editor_fade).setOnClickListener(this);
        contentView.findViewById(R.id.audio_editor_volume).setOnClickListener(this);
        contentView.findViewById(R.id.audio_editor_play_mode).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_merger;
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof ItemDurationEvent) {
            int counts = ((ItemDurationEvent) event).duration;
            toolbar.setTitle(getString(R.string.merger_select_file, String.valueOf(counts)));
            mergeButton.setEnabled(counts > 1);
            Theme theme = ThemeManager.getInstance().getStyle();
            mergeButton.setTextColor(mergeButton.isEnabled() ? theme.getTextColor() : theme.getDisabledColor());
            adapter.notifyDataSetChanged();
            // An empty list shows the empty state and then closes the screen, because there is
            // nothing left to merge.
            if (adapter.getDataCount() == 0) {
                emptyLayout.showEmpty();
                finish();
            } else {
                emptyLayout.showList();
            }
        } else if (event instanceof ItemAudioEvent) {
            ItemAudioEvent audioEvent = (ItemAudioEvent) event;
            // insertPosition is set before addAudio so that the add uses the event's position.
            AudioList.getInstance().insertPosition = audioEvent.position;
            AudioList.getInstance().addAudio(audioEvent.audio);
            refreshAudioList(AudioList.getInstance().audios);
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        mergeSeekBar.setProgressColor(theme.getPrimaryColor());
        // As an ARGB int, -1 is opaque white, so the thumb stays white whatever the theme color.
        mergeSeekBar.setThumbColor(-1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 100 reloads from AudioList. Other results leave the
        // screen as it is.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            refreshAudioList(AudioList.getInstance().audios);
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState, @NonNull PersistableBundle persistentState) {
        // On this restore path the activity closes instead of rebuilding its players and list
        // state.
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        finish();
    }


    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.add) {
            // The flag is set before onBackPressed, which also stops playback and cancels
            // transcoding on the way out.
            sAddingFiles.set(true);
            onBackPressed();
        } else if (resId == R.id.merge) {
            // Merging waits while transcoding is running, so the sources sent to rendering are the
            // ones the transcode task produced.
            if (AndroidUtils.isClickAllowed() && !transcodeTask.running.get()) {
                String name = AndroidUtils.getTrimmedText(nameEdit, false);
                int strId = 0;
                if (TextUtils.isEmpty(name)) {
                    strId = R.string.filename_null;
                } else if (FileUtils.exists(AndroidUtils.getMergeDirectory() + name + ".mp3")) {
                    strId = R.string.edit_input_name_repeat;
                }
                if (strId == 0) {
                    if (!TextUtils.isEmpty(name)) {
                        name = name.replace("?", "_");
                    }
                    // Both preview paths are paused so nothing keeps playing behind the render
                    // screen.
                    mergeController.pauseAll();
                    PlayerManager.getInstance().player.pause();
                    ArrayList<AudioSource> list = new ArrayList<>();
                    for (Audio audio : AudioList.getInstance().audios) {
                        AudioSource audioSource = new AudioSource(audio.data, audio.volume);
                        audioSource.duration = audio.duration;
                        // pts is filled with the same value as duration for each source.
                        audioSource.pts = audio.duration;
                        list.add(audioSource);
                    }
                    int mode = mergeController.mode;
                    // The controller keeps the interval in milliseconds and the render screen
                    // receives seconds, so 1500 becomes 1.5f.
                    float interval = mergeController.interval / 1000f;
                    Intent intent = new Intent(this, AudioRenderActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("audioSourceList", list);
                    intent.putExtra("fileName", name);
                    intent.putExtra("fadeIn", fadeIn);
                    intent.putExtra("fadeOut", fadeOut);
                    intent.putExtra("volume", volume);
                    intent.putExtra("playMode", mode);
                    intent.putExtra("intervalTime", interval);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(this, 0, getResources().getString(strId));
                }
            }
        } else if (resId == R.id.play_pause) {
            // The single-file preview is paused first so that it never plays alongside the merge
            // preview.
            PlayerManager.getInstance().player.pause();
            int mode = mergeController.mode;
            if (mode == 1) {
                int current = mergeSeekBar.getProgress();
                if (mergeController.mode == 1) {
                    // In mode 1, a press inside an overlap toggles the pending delayed start: it
                    // cancels the start if one is queued, otherwise it schedules one. Outside an
                    // overlap, the queued work is dropped, pendingDelay is reset to the full
                    // interval, and player A plays.
                    if (mergeController.isInOverlap(current)) {
                        if (mergeController.pendingStart != null) {
                            mergeController.cancelPendingTasks();
                        } else {
                            mergeController.scheduleStart();
                        }
                    } else {
                        mergeController.cancelPendingTasks();
                        mergeController.pendingDelay = mergeController.interval;
                        mergeController.playerA.play();
                    }
                }
            } else if (mode == 0) {
                mergeController.playerA.play();
            } else if (mode == 2) {
                // In mode 2, the two primary players play together while the primary pair is
                // active. Otherwise only player C plays.
                if (mergeController.isPrimaryActive()) {
                    mergeController.playerA.play();
                    mergeController.playerB.play();
                } else {
                    mergeController.playerC.play();
                }
            }
        } else if (resId == R.id.audio_editor_fade) {
            if (AndroidUtils.isClickAllowed()) {
                FadeSettingDialog.newInstance(fadeIn, fadeOut).show(getSupportFragmentManager(), null);
            }
        } else if (resId == R.id.audio_editor_volume) {
            if (AndroidUtils.isClickAllowed()) {
                MixVolumeDialog dialog = new MixVolumeDialog();
                Bundle bundle = new Bundle();
                bundle.putFloat("volume", volume);
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), null);
            }
        } else if (resId == R.id.audio_editor_play_mode) {
            if (AndroidUtils.isClickAllowed()) {
                int mode = mergeController.mode;
                float interval = mergeController.interval / 1000f;
                Bundle bundle = new Bundle();
                bundle.putInt("playMode", mode);
                bundle.putFloat("intervalTime", interval);
                MergePlayModeDialog dialog = new MergePlayModeDialog();
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), null);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onSeekFinished(SeekBar seekBar) {
        MergeController controller = mergeController;
        if (controller == null) {
            return;
        }
        int progress = seekBar.getProgress();
        synchronized (controller.lock) {
            controller.playerA.handler.removeMessages(2);
            controller.playerB.handler.removeMessages(2);
            if (controller.audios.isEmpty()) {
                return;
            }
            int mode = controller.mode;
            // Seek inside the current file when the target lies within it
            if (mode != 2 && controller.playerA.prepared && (mode != 1 || !controller.isInOverlap(progress))) {
                boolean hadPendingResume = controller.pendingResume != null;
                controller.cancelPendingTasks();
                int position = progress - controller.currentOffset;
                // Fast path example: with currentOffset 30000 and progress 42000, the position is
                // 12000. If A's file lasts 20000, A just seeks to 12000 and nothing else is
                // re-prepared. A resume that was pending is turned into a direct play.
                if (position >= 0 && position <= controller.playerA.getDuration()) {
                    controller.playerA.seekTo(position);
                    if (hadPendingResume && !controller.playerA.isPlaying()) {
                        controller.playerA.play();
                    }
                    return;
                }
            }
            // Find the file containing the target; mode 1 inserts the interval after each file, mode 2 overlaps files by it
            controller.currentIndex = 0;
            int positionInFile = 0;
            int offset = 0;
            for (int index = 0; index < controller.audios.size(); index++) {
                int duration = controller.audios.get(index).duration;
                int currentMode = controller.mode;
                int span = currentMode == 1 ? controller.interval + duration : duration;
                if (progress >= offset && progress < span + offset) {
                    // In mode 2, a target inside an overlap selects the later file of the pair,
                    // unless the file is the last one. positionInFile stays relative to the span
                    // where the match was found.
                    if (currentMode == 2 && controller.isInOverlap(progress) && index != controller.audios.size() - 1) {
                        controller.currentIndex = index + 1;
                    } else {
                        controller.currentIndex = index;
                    }
                    positionInFile = progress - offset;
                    break;
                }
                offset += duration;
                if (currentMode == 1) {
                    offset += controller.interval;
                } else if (currentMode == 2) {
                    offset -= controller.interval;
                }
            }
            int seekMode = controller.mode;
            if (seekMode == 2) {
                boolean wasPlaying;
                int targetIndex;
                AudioPreviewPlayer player;
                // In an overlap, the previous file is placed on A and the selected one on B, both
                // at positionInFile. Elsewhere A and B are paused and C alone takes the file. In
                // both cases the play state before the seek is kept.
                if (controller.isInOverlap(progress)) {
                    wasPlaying = controller.isOverlapPlaying();
                    controller.playAt(controller.currentIndex - 1, wasPlaying, positionInFile, controller.playerA);
                    targetIndex = controller.currentIndex;
                    player = controller.playerB;
                } else {
                    wasPlaying = controller.playerC.isPlaying();
                    controller.playerA.pause();
                    controller.playerB.pause();
                    targetIndex = controller.currentIndex;
                    player = controller.playerC;
                }
                controller.playAt(targetIndex, wasPlaying, positionInFile, player);
            } else if (seekMode == 0) {
                controller.playAt(controller.currentIndex, controller.playerA.isPlaying(), positionInFile, controller.playerA);
            } else if (seekMode == 1) {
                controller.prepareAt(controller.currentIndex);
                // pendingResume is read before cancelPendingTasks clears it, so a resume that was
                // waiting still counts as playing.
                boolean hadPendingResume = controller.pendingResume != null;
                controller.cancelPendingTasks();
                boolean inGap = false;
                int gapEnd = 0;
                // gapEnd holds the end of the matching range only when inGap is true. After a full
                // scan without a match, it is just the last range's end and is not used.
                for (int rangeIndex = 0; rangeIndex < controller.gapRanges.size(); rangeIndex++) {
                    TimeRange range = controller.gapRanges.get(rangeIndex);
                    gapEnd = range.end;
                    if (progress < gapEnd && progress >= range.start) {
                        inGap = true;
                        break;
                    }
                }
                if (inGap) {
                    // Target lies in a silent gap: wait out the rest of it before playing
                    controller.pendingDelay = gapEnd - progress;
                    if (controller.playerA.isPlaying()) {
                        controller.playerA.pause();
                        controller.scheduleStart();
                    }
                } else {
                    // Outside a gap, the next gap gets the full interval again.
                    controller.pendingDelay = controller.interval;
                    controller.playAt(controller.currentIndex, hadPendingResume || controller.playerA.isPlaying(), positionInFile, controller.playerA);
                }
            }
        }
    }

    /**
     * Does nothing when AudioList is empty, because the screen would close at once in onEvent
     * anyway.
     */
    public static void start(Context context) {
        if (AudioList.getInstance().count() == 0) {
            return;
        }
        sAddingFiles.set(false);
        context.startActivity(new Intent(context, AudioMergeActivity.class));
    }

    /**
     * Turns the controller's per-file position into an overall one. For example, currentOffset
     * 30000 plus 4500 into the file gives 34500. The seek bar is not moved while the user is
     * pressing it, so it never fights a drag, but the time labels still update.
     */
    public MergeController.PlaybackListener playbackListener = new MergeController.PlaybackListener() {
        @Override
        public void onPositionChanged(int currentIndex, int currentPositionInFile) {
            int total = mergeController.totalDuration;
            int overallProgress = mergeController.currentOffset + currentPositionInFile;
            if (!mergeSeekBar.isPressed()) {
                mergeSeekBar.setProgress(overallProgress);
            }
            currentTimeView.setText(DateUtils.formatDuration(overallProgress));
            durationView.setText(DateUtils.formatDuration(total));
        }
    };

    /**
     * Fills in a default output name and pushes the list's order into the seek bar and the
     * controller. For 3 files the name is "3FilesMerged_" followed by the date. If that .mp3
     * exists, _1, _2 and so on are tried until one is free. Every call rewrites the name field,
     * including the calls that come after a reorder.
     */
    public final void refreshAudioList(List<Audio> audios) {
        if (audios != null && audios.size() != 0) {
            String basePath = AndroidUtils.getMergeDirectory();
            String fileName = audios.size() + "" + "FilesMerged_" + DateUtils.formatDate(new Date().getTime(), "yyyyMMdd");
            String filePath = basePath + fileName + ".mp3";
            int i = 1;
            String name = fileName;
            while (new File(filePath).exists()) {
                name = fileName + "_" + i;
                filePath = basePath + name + ".mp3";
                i++;
            }
            nameEdit.setText(name);
        }
        // The seek bar takes one duration per file in list order, the same order the controller
        // receives, so their positions stay aligned.
        ArrayList<Integer> durations = new ArrayList<>(audios.size());
        for (Audio audio : audios) {
            durations.add(audio.duration);
        }
        mergeSeekBar.setDurationList(durations);
        mergeController.setAudios(audios, true);
        // Redraws the time labels for position 0 in the current file.
        playbackListener.onPositionChanged(0, 0);
    }

    @Override
    public void onItemStart(TranscodeTask task, Audio currentAudio) {
        loadingBar.setVisibility(View.VISIBLE);
        loadingBar.setShowMessage(true);
        loadingBar.setMessage(getString(R.string.transcode_progress, currentAudio.title, 0) + "%");
    }

    @Override
    public void onItemProgress(TranscodeTask task, Audio currentAudio, int progressPercent) {
        loadingBar.setMessage(getString(R.string.transcode_progress, currentAudio.title, progressPercent) + "%");
    }

    @Override
    public void onItemFailed(TranscodeTask task, Audio currentAudio) {
        loadingBar.setVisibility(View.GONE);
        if (currentAudio != null) {
            ToastUtils.showToast(this, 0, getString(R.string.transcode_failed, currentAudio.title));
        } else {
            ToastUtils.showToast(this, 0, getResources().getString(R.string.transcode_unknown_error));
        }
    }

    @Override
    public void onCancelled(TranscodeTask task) {
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onFinished(TranscodeTask task, List<Audio> audios) {
        loadingBar.setVisibility(View.GONE);
        AudioList.getInstance().setAudios(audios);
        refreshAudioList(audios);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PlayerManager.getInstance().stop();
        if (mergeController != null) {
            mergeController.pauseAll();
        }
        if (transcodeTask != null) {
            transcodeTask.cancelled = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PlayerManager.getInstance().player.pause();
        if (mergeController != null) {
            mergeController.pauseAll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlayerManager.getInstance().listeners.remove(this);
        PlayerManager.getInstance().stop();
        MergeController controller = mergeController;
        if (controller != null) {
            controller.listener = null;
            Handler handler = controller.handler;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            AudioPreviewPlayer playerA = controller.playerA;
            if (playerA != null) {
                playerA.listeners.clear();
                playerA.release();
            }
            AudioPreviewPlayer playerB = controller.playerB;
            if (playerB != null) {
                playerB.listeners.clear();
                playerB.release();
            }
        }
        if (transcodeTask != null) {
            transcodeTask.listeners.remove(this);
            transcodeTask.cancelled = true;
        }
    }

    /**
     * One list row: the cover toggles single-file preview, the delete icon opens the item dialog,
     * and the drag handle starts a manual reorder.
     */
    public class AudioHolder extends BaseGridAdapter.ItemViewHolder implements DragAwareHolder,
            View.OnClickListener, View.OnTouchListener {

        public ImageView dragHandle;
        public ImageView coverView;
        public ImageView deleteButton;
        public SimplePlayImage stateView;
        public TextView titleView;
        public TextView subtitleView;

        public Audio audio;

        public AudioHolder(View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(R.id.item_drag);
            coverView = itemView.findViewById(R.id.item_image);
            deleteButton = itemView.findViewById(R.id.item_delete);
            stateView = itemView.findViewById(R.id.item_state);
            titleView = itemView.findViewById(R.id.item_title);
            subtitleView = itemView.findViewById(R.id.item_subtitle);
            // 点击事件
            coverView.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            // 拖拽事件
            dragHandle.setOnTouchListener(this);
        }

        /**
         * The state view shows only for the focused audio once it has finished preparing. A
         * playing audio shows the pause icon with the animation running, and every other case
         * shows the audio's own type icon with the animation stopped.
         */
        public void updatePlayState(boolean hasFocus, boolean isStopped, boolean isPlaying) {
            if (hasFocus && !isStopped) {
                stateView.setVisibility(View.VISIBLE);
                if (isPlaying) {
                    coverView.setImageResource(R.drawable.vector_main_pause);
                    stateView.startAnimation();
                } else {
                    coverView.setImageResource(AndroidUtils.getAudioIconRes(audio));
                    stateView.animating = false;
                }
            } else {
                coverView.setImageResource(AndroidUtils.getAudioIconRes(audio));
                stateView.animating = false;
                stateView.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            // The merge preview is paused before single-file playback. Tapping a different audio
            // plays it, and tapping the current one toggles it.
            if (v == coverView) {
                mergeController.pauseAll();
                if (!audio.equals(PlayerManager.getInstance().getCurrentAudio())) {
                    PlayerManager.getInstance().play(audio);
                } else {
                    PlayerManager.getInstance().togglePlay();
                }
            } else if (v == deleteButton) {
                // The dialog receives type 2, the row's adapter position and its audio. The
                // activity is the callback for the dialog's result.
                MergeItemMoreDialog dialog = MergeItemMoreDialog.newInstance(2, getAdapterPosition(), audio);
                AudioMergeActivity activity = AudioMergeActivity.this;
                dialog.callback = activity;
                dialog.show(activity.getSupportFragmentManager(), null);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A drag starts only on ACTION_DOWN, and only when the RecyclerView is not laying out
            // and no item animation is running. Consuming the down stops the list from scrolling
            // under the drag.
            if (!recyclerView.isComputingLayout() && !recyclerView.getItemAnimator().isRunning() && event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!recyclerView.getItemAnimator().isRunning()) {
                    itemTouchHelper.startDrag(AudioHolder.this);
                }
                return true;
            }
            return false;
        }

        @Override
        public void onDragStart() {
            // The dragged row is dimmed to 30% while it moves, and onDragEnd restores it.
            itemView.setAlpha(0.3f);
        }

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1f);
        }
    }

    /**
     * Shows the list obtained from AudioList at construction, so swaps made here reorder that list
     * directly.
     */
    public class AudioAdapter extends BaseGridAdapter implements ItemMoveListener {
        public LayoutInflater inflater;
        public final List<Audio> audioList;
        /**
         * -1 means no row is highlighted.
         */
        public int selectedPosition = -1;

        public AudioAdapter() {
            this.inflater = getLayoutInflater();
            this.audioList = AudioList.getInstance().audios;
        }

        @Override
        public int getDataCount() {
            return AndroidUtils.sizeOf(audioList);
        }

        @Override
        public BaseGridAdapter.ItemViewHolder createItem(ViewGroup parent, int viewType) {
            return new AudioHolder(inflater.inflate(R.layout.activity_audio_merger_item, parent, false));
        }

        @Override
        public void bindItem(BaseGridAdapter.ItemViewHolder holder, int position) {
            AudioHolder audioHolder = (AudioHolder) holder;
            Audio audio = audioList.get(position);
            audioHolder.audio = audio;
            // Alpha is reset because a recycled holder can still be dimmed from an earlier drag.
            audioHolder.itemView.setAlpha(1f);
            audioHolder.titleView.setText(audio.title);
            audioHolder.subtitleView.setText(AndroidUtils.getAudioTypeLabel(AudioMergeActivity.this, audio));
            PlayerManager manager = PlayerManager.getInstance();
            audioHolder.updatePlayState(audio.equals(manager.getCurrentAudio()), manager.player.preparing, manager.isPlaying());
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
            BaseGridAdapter.ItemViewHolder audioHolder = (BaseGridAdapter.ItemViewHolder) holder;
            if (!payloads.isEmpty()) {
                for (Object object : payloads) {
                    if (object instanceof ItemPlayStateEvent) {
                        ((AudioHolder) audioHolder).updatePlayState(((ItemPlayStateEvent) object).hasFocus, ((ItemPlayStateEvent) object).isStopped, ((ItemPlayStateEvent) object).isPlaying);
                    }
                }
            } else {
                bindItem(audioHolder, audioHolder.getLayoutPosition());
            }
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Out-of-range positions, including -1, are ignored. selectedPosition follows the
            // swap: with row 2 selected, a move from 2 to 3 makes it 3, and a move from 3 to 2
            // also makes it 3.
            if (fromPosition < getDataCount() && toPosition < getDataCount() && fromPosition > -1 && toPosition > -1) {
                Collections.swap(audioList, fromPosition, toPosition);
                if (selectedPosition == fromPosition) {
                    selectedPosition = toPosition;
                } else if (selectedPosition == toPosition) {
                    selectedPosition = fromPosition;
                }
                // Rebuilding after every swap keeps the seek bar and the controller in the new
                // order.
                refreshAudioList(audioList);
            }
        }
    }
}
