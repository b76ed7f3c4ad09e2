/*
 * Previews one saved audio item: it plays the item through an AudioPreviewPlayer and offers
 * buttons that pass the item to RingtoneSetter or share it. onPreCreate takes the Audio and a
 * render time from the launching intent. initView then builds the toolbar and controls, registers
 * this activity as the player's listener and hands the Audio to prepare. processInBackground
 * re-reads the database row for the current path into the same Audio object, and
 * onBackgroundResult repaints the icon, title and info line from it. Player callbacks update the
 * play button, seek bar and time text, and user drags on the seek bar go back to the player.
 */
package com.prisario.ringtone.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.mix.activity.HomeActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.lb.library.AndroidUtil;

import app.privacy.AndroidUtils;
import app.audio.dao.AudioQueryDao;
import app.audio.dao.AudioUpdateDao;
import app.audio.dao.BaseDao;
import app.base.DateUtils;
import app.base.Logger;
import app.base.ResUtils;
import app.base.StringUtils;
import app.base.ToastUtils;
import app.ringtone.RingtoneSetter;
import app.ringtone.audio.WidthAdjustListener;
import app.ringtone.player.AudioPreviewPlayer;

import java.io.File;

import music.mixer.audio.effect.dj.mixer.R;

public class AudioPreviewActivity extends BaseActivity implements AudioPreviewPlayer.PreviewListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * The item being previewed. It comes from the "audio" intent extra and is changed in place by
     * setAudioPath, processInBackground and the duration sync, so every view reads this one
     * object.
     */
    public Audio audio;
    /**
     * Taken from the "renderTime" extra with a default of 0. When it is above zero, initView shows
     * it in a toast, formatted as a duration.
     */
    public long renderTime;
    public TextView titleText;
    public TextView infoText;
    public ImageView imageView;
    public LottieAnimationView animationView;
    public SeekBar progressSeekBar;
    public ImageView playPauseButton;
    public TextView timeText;
    public View titleLayout;
    public ScrollView scrollView;
    public AudioPreviewPlayer player;

    /**
     * Does nothing before an Audio is loaded. Otherwise it swaps the path on the existing object
     * and calls startLoading so the data can be reloaded for the new path.
     */
    public void setAudioPath(String audioPath) {
        if (audio != null) {
            audio.data = audioPath;
            startLoading();
        }
    }

    @Override
    public void onError(int code) {
        ToastUtils.show(this, 0, getResources().getString(R.string.play_fail));
        // Falls back to placeholder icon, title and info text, so no stale values from an earlier
        // load stay visible.
        imageView.setImageResource(R.drawable.vector_music_icon);
        titleText.setText(android.R.string.unknownName);
        infoText.setText("00:00" + " | " + "0B");
    }

    @Override
    public void onPrepared(Audio audio) {
        imageView.setImageResource(AndroidUtils.getAudioIconRes(audio));
        titleText.setText(audio.getDisplayName());
        long size = 0;
        // The size comes from the file on disk at the field's path, not from the Audio record. It
        // stays 0 when the path is blank or the file is missing.
        if (!StringUtils.isBlank(this.audio.data)) {
            File file = new File(this.audio.data);
            if (file.exists()) {
                size = file.length();
            }
        }

        // The player's measured duration overrides the stored one. When they differ, the Audio is
        // updated and the new value is written through AudioUpdateDao, so later reads of the row
        // agree with playback.
        if (audio.duration != player.getDuration()) {
            audio.duration = player.getDuration();
            AudioUpdateDao.getInstance().updateDuration(audio, audio.duration);
        }
        infoText.setText(DateUtils.formatDuration(audio.duration) + " | " + AndroidUtils.formatFileSize(this, size));
        animationView.playAnimation();
        // Set after the duration sync, so the seek bar's range matches the player's duration and
        // the positions it reports.
        progressSeekBar.setMax(audio.duration);
        boolean isPlaying = player.isPlaying();
        playPauseButton.setSelected(isPlaying);
        // Pushes one progress update at once, so the seek bar and time text show the current
        // position before the player's first callback.
        onPlaybackProgress(player.getDuration(), player.getPosition());

        WidthAdjustListener listener = new WidthAdjustListener(this);
        titleText.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1004 with RESULT_OK is handled. In that case the icon switches to the
        // ringtone drawable and the size is read from disk again.
        if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
            imageView.setImageResource(R.drawable.vector_ringtone);
            long len = 0;
            if (!StringUtils.isBlank(audio.data)) {
                len = new File(audio.data).exists() ? new File(audio.data).length() : 0;
            }
            infoText.setText(DateUtils.formatDuration(audio.duration) + " | " + AndroidUtils.formatFileSize(this, len));
        }
    }

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        // Keeps the display awake for as long as this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ResUtils.setStatusBarSpace(contentView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.audio_save);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The menu is cleared before inflating, so its items are not added twice if the toolbar
        // already holds entries.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_activity_ringtone_save_later);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_home) {
                    AndroidUtil.start(AudioPreviewActivity.this, HomeActivity.class);
                    AndroidUtil.end(AudioPreviewActivity.this);
                } else if (item.getItemId() == R.id.menu_output) {
                    // A quality of 4 opens AudioOutputActivity with outType 1. Any other quality
                    // opens it with no extras.
                    if (audio.quality == 4) {
                        Intent intent = new Intent(AudioPreviewActivity.this, AudioOutputActivity.class);
                        intent.putExtra("outType", 1);
                        startActivity(intent);
                    } else {
                        AndroidUtil.start(AudioPreviewActivity.this, AudioOutputActivity.class);
                    }
                }
                return true;
            }
        });

        scrollView = findViewById(R.id.scroll_view);
        titleLayout = findViewById(R.id.title_layout);

        imageView = findViewById(R.id.image);
        titleText = findViewById(R.id.title);

        infoText = findViewById(R.id.info);
        animationView = findViewById(R.id.hookView);
        progressSeekBar = findViewById(R.id.progress);
        progressSeekBar.setOnSeekBarChangeListener(this);

        playPauseButton = findViewById(R.id.play_pause);
        timeText = findViewById(R.id.time);

        playPauseButton.setOnClickListener(this);
        findViewById(R.id.set_call).setOnClickListener(this);
        findViewById(R.id.set_alarm).setOnClickListener(this);
        findViewById(R.id.set_notification).setOnClickListener(this);
        findViewById(R.id.set_share).setOnClickListener(this);

        player = new AudioPreviewPlayer();
        // Guards against registering the same listener twice on the player's list.
        if (!player.listeners.contains(this)) {
            player.listeners.add(this);
        }
        player.prepare(audio);
        if (renderTime > 0)
            ToastUtils.show(this, 0, getString(R.string.spend_time) + " " + DateUtils.formatDuration(renderTime));
    }

    @Override
    public Object processInBackground(Object data) {
        // Looks up the audiotbl row whose data column equals the current path. If a row exists,
        // its fields are copied into the existing Audio rather than replacing the object, so the
        // field and the player keep one reference. If no row matches, the Audio is unchanged.
        // Exceptions are only logged, and the cursor and DAO are released in every case.
        BaseDao dao = AudioQueryDao.getInstance();
        Audio audio = this.audio;
        Cursor cursor = null;
        try {
            cursor = dao.openDatabase().rawQuery("select * from audiotbl where data = ?", new String[]{audio.data});
            if (cursor != null && cursor.moveToNext()) {
                audio.copyFrom(dao.toAudio(cursor));
            }
        } catch (Exception e) {
            Logger.logException("BaseDao", e);
        } finally {
            AndroidUtils.closeQuietly(cursor);
            dao.release();
        }
        return this.audio;
    }

    @Override
    public void onClick(View v) {
        // Each set_* button passes the audio id and a different integer type to RingtoneSetter.
        // The share button passes the whole Audio.
        switch (v.getId()) {
            case R.id.play_pause:
                player.togglePlay();
                break;
            case R.id.set_call:
                RingtoneSetter.setRingtone(this, audio.id, 8, true);
                break;
            case R.id.set_alarm:
                RingtoneSetter.setRingtone(this, audio.id, 2, true);
                break;
            case R.id.set_notification:
                RingtoneSetter.setRingtone(this, audio.id, 4, true);
                break;
            case R.id.set_share:
                AndroidUtils.shareAudioFile(this, audio);
                break;
            case R.id.open_with_image:
                AndroidUtils.openAudioFile(this, this.audio);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // The listener is removed before release, so a destroyed activity receives no further
            // player callbacks.
            player.listeners.remove(this);
            player.release();
        }
    }

    @Override
    public void onBackgroundResult(Object oldData, Object newData) {
        imageView.setImageResource(AndroidUtils.getAudioIconRes(audio));
        long len = 0;
        if (!StringUtils.isBlank(audio.data)) {
            len = new File(audio.data).exists() ? new File(audio.data).length() : 0;
        }
        // The same duration sync as in onPrepared, guarded for a missing player because this
        // callback does not depend on initView having built one.
        if (player != null && audio.duration != player.getDuration()) {
            audio.duration = player.getDuration();
            AudioUpdateDao.getInstance().updateDuration(audio, audio.duration);
        }
        titleText.setText(audio.getDisplayName());
        infoText.setText(DateUtils.formatDuration(audio.duration) + " | " + AndroidUtils.formatFileSize(this, len));
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        playPauseButton.setSelected(playing);
    }

    @Override
    public void onPlaybackProgress(int max, int progress) {
        progressSeekBar.setProgress(progress);
        // Example: progress 65000 with max 180000 shows the two formatted durations joined by a
        // slash.
        timeText.setText(DateUtils.formatDuration(progress) + "/" + DateUtils.formatDuration(max));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        scrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onSeekFinished(SeekBar seekBar) {
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes the user makes move playback. Progress set from onPlaybackProgress is not
        // sent back to the player as a seek.
        if (fromUser) {
            player.seekTo(progress);
        }
    }

    @Override
    public void refresh() {
        startLoading();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_preview;
    }

    @Override
    public boolean onPreCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            audio = intent.getParcelableExtra("audio");
            renderTime = intent.getLongExtra("renderTime", 0);
        }
        return audio == null || super.onPreCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            // Pausing on stop keeps the preview from playing on after the activity leaves the
            // screen.
            player.pause();
        }
    }
}
