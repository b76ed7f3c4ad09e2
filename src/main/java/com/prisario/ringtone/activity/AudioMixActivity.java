/*
 * Mixes two audio tracks into one output file. Transcoding starts on the shared AudioList;
 * onFinished replaces the intent's two-item list with the results and runs a PrepareTask on the IO
 * executor. That task leads to the DualPlayer's onPrepared callback, which fills longAudio and
 * shortAudio and sizes the drag view. Per-track and overall volumes, fades and the
 * shortest/longest choice live in fields, and saving turns them into AudioSource extras for
 * AudioRenderActivity. Playback is paused on pause and back, the player is released on destroy,
 * and the transcoder is flagged as cancelled in both back and destroy.
 */
package com.prisario.ringtone.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioSource;
import com.prisario.ringtone.view.AudioMixDragView;
import com.prisario.ringtone.view.MessageProgressBar;

import app.privacy.AndroidUtils;
import app.ringtone.dialog.FadeSettingDialog;
import app.ringtone.dialog.MixVolumeDialog;
import app.ringtone.dialog.VolumeDialog;
import app.ringtone.player.AudioList;
import app.ringtone.player.DualPlayer;
import app.ringtone.player.PrepareTask;
import app.ringtone.player.TranscodeTask;
import util.KeyboardVisibilityListener;
import app.util.AppUtils;
import app.base.FileUtils;
import app.base.ResUtils;
import app.base.ToastUtils;
import d.f.b.thread.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * Acts as its own listener for the player, the transcoder, the drag view and clicks; initView
 * registers it with the player and transcoder, and onDestroy unregisters it.
 */
public class AudioMixActivity extends BaseActivity implements DualPlayer.DualListener, View.OnClickListener, AudioMixDragView.OnDragListener, TranscodeTask.TranscodeListener {
    public EditText titleView;
    public ImageView playPauseView;
    public DualPlayer mixer;
    public TranscodeTask transcoder;
    public ArrayList<Audio> audioList;
    public AudioMixDragView dragView;
    public TextView longTitle;
    public TextView shortTitle;
    public TextView shortest;
    public TextView longest;
    public MessageProgressBar progressBar;
    /**
     * Per-track gain factors; applyVolume multiplies each by the overall volume only while that
     * volume is below 1.
     */
    public float longVolume = 1.0f;
    public float shortVolume = 1.0f;
    /**
     * Fade lengths are only handed to the render screen and the fade dialog; playback here doesn't
     * apply them.
     */
    public float fadeIn = 0;
    public float fadeOut = 0;
    /**
     * Overall volume factor; above 1 it turns on the player's enhancers instead of scaling the
     * track volumes.
     */
    public float volume = 1.0F;
    /**
     * Both stay null until onPrepared, and save returns early while either is null.
     */
    public Audio longAudio;
    public Audio shortAudio;


    @Override
    public boolean onPreCreate(Bundle bundle) {
        // Without an intent audioList stays null, so the check below takes its first branch.
        Intent intent = getIntent();
        if (intent != null) {
            audioList = intent.getParcelableArrayListExtra("audioList");
        }
        // Only an extra holding exactly two items reaches super.onPreCreate; a null list or one of
        // 1 or 3 items returns true without calling it.
        return audioList == null || audioList.size() != 2 || super.onPreCreate(bundle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_mix;
    }


    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        ResUtils.fitStatusBar(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.audio_mixer);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_audio_mix);
        // The save item uses an action view, so its taps come through this activity's onClick
        // instead of a menu item listener.
        toolbar.getMenu().findItem(R.id.menu_save).getActionView().setOnClickListener(this);
        
        dragView = rootView.findViewById(R.id.audioDragView);
        dragView.setOnDragListener(this);
        longTitle = rootView.findViewById(R.id.long_audio_title);
        shortTitle = rootView.findViewById(R.id.short_audio_title);
        titleView = rootView.findViewById(R.id.title_view);
        findViewById(R.id.volume_view_long).setOnClickListener(this);
        findViewById(R.id.volume_view_short).setOnClickListener(this);
        progressBar = findViewById(R.id.loading);
        shortest = rootView.findViewById(R.id.shortest);
        longest = rootView.findViewById(R.id.longest);
        shortest.setOnClickListener(this);
        longest.setOnClickListener(this);
        playPauseView = rootView.findViewById(R.id.play_pause);
        playPauseView.setOnClickListener(this);
        rootView.findViewById(R.id.reset).setOnClickListener(this);

        mixer = new DualPlayer();
        // The contains check keeps the activity from being registered twice and getting every
        // callback twice.
        if (!mixer.listeners.contains(this)) {
            mixer.listeners.add(this);
        }
        // A true primaryActive selects the "shortest" button, the same mapping onClick uses.
        updateSelection(mixer.primaryActive);

        transcoder = new TranscodeTask();
        if (!transcoder.listeners.contains(this)) {
            transcoder.listeners.add(this);
        }
        // Transcodes the shared AudioList's audios, not the intent's list; onFinished later
        // overwrites the intent's list with the results.
        transcoder.start(AudioList.getInstance().audios, false);
        AndroidUtils.setMaxInputLength(titleView, 120);
        AppUtils.addInputFilter(titleView);
        // Returning false leaves normal EditText touch handling in place, so the cursor and
        // keyboard still work after the select-all.
        titleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    titleView.setSelectAllOnFocus(true);
                    titleView.selectAll();
                }
                return false;
            }
        });

        List<Audio> audios = AudioList.getInstance().audios;
        // Builds a default title that doesn't collide with an existing file. The directory string
        // is joined without a separator, so it carries its own trailing one. Example: a first
        // title "a/b:c" is stripped to "abc", giving "Audio Mixer_abc"; if that .mp3 exists it
        // tries "Audio Mixer_abc_1", then "_2", and so on. Each attempt is built from
        // originalTitle, so suffixes never pile up.
        if(audios != null && audios.size() != 0){
            String parent = AndroidUtils.getMixDirectory();
            String originalTitle = "Audio Mixer_";

            String title = "";
            try {
                title = audios.get(0).title == null ? "" : audios.get(0).title;
                title = title.replaceAll("[\\[\\\\/:*?\"<>|\\]]", "");
            }catch (Exception e){
                // keep the title unfiltered
            }

            originalTitle += title;
            String filePath = parent + originalTitle + ".mp3";
            String newTitle = originalTitle;
            int num = 1;
            while (new File(filePath).exists()){
                newTitle = originalTitle + "_" + num;
                filePath = parent + newTitle + ".mp3";
                num++;
            }
            titleView.setText(newTitle);
        }

        rootView.findViewById(R.id.audio_editor_fade).setOnClickListener(this);
        rootView.findViewById(R.id.audio_editor_volume).setOnClickListener(this);

        View topContainer = findViewById(R.id.top_container);
        int screenHeight = ResUtils.getDisplayMetrics(this, false).heightPixels;
        float density = this.getResources().getDisplayMetrics().density;
        // Example: 1920 px at density 3.0 gives 640 dp, which is under 650, so the compact layout
        // is used.
        float heightDp = screenHeight / density;
        // On short screens shrink the top area and both waveform rows to 60dp
        if (heightDp < 650) {
            LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
            topParams.height = AndroidUtils.dpToPx(this, 60);
            topContainer.setLayoutParams(topParams);

            View view = findViewById(R.id.long_content);
            LinearLayout.LayoutParams longParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            longParams.height = AndroidUtils.dpToPx(this, 60);
            longParams.topMargin = 0;
            view.setLayoutParams(longParams);

            view = findViewById(R.id.short_content);
            LinearLayout.LayoutParams shortParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            shortParams.height = AndroidUtils.dpToPx(this, 60);
            view.setLayoutParams(shortParams);

            // The drag view's row height has to match the 60 dp rows above or its drawing no
            // longer lines up with them.
            dragView.setmRectHeight(AndroidUtils.dpToPx(this, 60));
            dragView.requestLayout();
        }

        View adBanner = findViewById(R.id.main_adv_banner_layout);
        View bottomControl = findViewById(R.id.bottom_control);

        KeyboardVisibilityListener keyboardVisibilityListener = new KeyboardVisibilityListener(rootView);
        // On show, the gap between the bottom of the controls and the top of the banner is
        // compared with the keyboard height minus the status bar, navigation bar and banner. Any
        // excess becomes a negative top margin that lifts the top area. On hide, the margin goes
        // back to 0.
        KeyboardVisibilityListener.KeyboardListener keyboardListener = new KeyboardVisibilityListener.KeyboardListener() {
            @Override
            public void onKeyboardShow(int keyboardHeight) {
                int[] bannerLocation = new int[2];
                int[] bottomLocation = new int[2];

                adBanner.getLocationOnScreen(bannerLocation);
                bottomControl.getLocationOnScreen(bottomLocation);

                //广告栏距顶部局为bannerLocation[1]
                int bottomControlHeight = bottomLocation[1] + bottomControl.getHeight();

                //总可用高度
                int validHeight = bannerLocation[1] - bottomControlHeight;

                //adBanner高度
                int adBannerHeight = adBanner.getHeight();

                //总高度-导航栏高度-系统标题栏高度
                //限制扣掉广告栏
                int remainingSpace = keyboardHeight - ResUtils.getStatusBarHeight(AudioMixActivity.this) - AndroidUtils.getNavigationBarHeight(AudioMixActivity.this) - adBannerHeight;

                //当名称所需要的高度大于可用高度，视图上移
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
                // Example: keyboard 900, status bar 60, navigation bar 120 and banner 150 leave
                // 570; with a 400 gap the margin becomes -170. When there is no excess, the margin
                // keeps its previous value.
                if (remainingSpace > validHeight) {
                    params.topMargin = - (remainingSpace - validHeight);
                }

                topContainer.setLayoutParams(params);
            }

            @Override
            public void onKeyboardHide() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
                params.topMargin = 0;
                topContainer.setLayoutParams(params);
            }
        };
        keyboardVisibilityListener.listeners.add(keyboardListener);
    }

    @Override
    public void onBackPressed() {
        // The transcoder is only flagged and not waited on; its listener stays attached until
        // onDestroy.
        super.onBackPressed();
        if (mixer != null)
            mixer.pause();
        if (transcoder != null) {
            transcoder.cancelled = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_pause:
                mixer.togglePlay();
                break;
            case R.id.reset:
                mixer.seekTo(0);
                break;
            case R.id.shortest:
                // Drag view mode, player mode and button state are changed together so the preview
                // and the selection always agree.
                dragView.setAdaptShort(true);
                mixer.setPrimaryActive(true);
                updateSelection(true);
                break;
            case R.id.longest:
                dragView.setAdaptShort(false);
                mixer.setPrimaryActive(false);
                updateSelection(false);
                break;
            case R.id.menu_save:
                // Save does nothing until the player has been prepared and the click throttle
                // allows it.
                if (AndroidUtils.isClickAllowed() && mixer.isPrepared()) {
                    String name = AndroidUtils.getTrimmedText(titleView, false);
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.show(this, 0, getResources().getString(R.string.filename_null));
                        return;
                    }
                    String filePath = AndroidUtils.getMixDirectory() + name + ".mp3";
                    if (FileUtils.exists(filePath)) {
                        ToastUtils.show(this, 0, getResources().getString(R.string.edit_input_name_repeat));
                        return;
                    } else {

                        if (!TextUtils.isEmpty(name)) {
                            name = name.replace("?", "_");
                        }
                        if (shortAudio == null || longAudio == null) return;
                        List<AudioSource> sourceList = new ArrayList<AudioSource>();

                        // In shortest mode, the long track is cut to the short track's length and
                        // both sources get that length as pts. Example: short 30000 and long
                        // 180000 give a long source from 0 to 30000, and both pts are 30000. In
                        // longest mode, each source keeps its full length as pts.
                        if (mixer.primaryActive) {
                            int shortDuration = shortAudio.duration;
                            AudioSource longSource = new AudioSource(longAudio.data, 0, shortDuration, longVolume);
                            longSource.pts = shortDuration;
                            sourceList.add(longSource);

                            AudioSource shortSource = new AudioSource(shortAudio.data, 0, -1, shortVolume);
                            shortSource.pts = shortDuration;
                            sourceList.add(shortSource);

                        } else {
                            AudioSource longSource = new AudioSource(longAudio.data, longVolume);
                            longSource.pts = longAudio.duration;
                            sourceList.add(longSource);

                            AudioSource shortSource = new AudioSource(shortAudio.data, shortVolume);
                            shortSource.pts = shortAudio.duration;
                            sourceList.add(shortSource);
                        }
                        float fadeIn = this.fadeIn;
                        float fadeOut = this.fadeOut;
                        float volume = this.volume;

                        Intent intent = new Intent(this, AudioRenderActivity.class);
                        intent.putExtra("type", 2);
                        // The cast picks the ArrayList-typed extra overload and holds because
                        // sourceList is created as an ArrayList.
                        intent.putExtra("audioSourceList",
                                (ArrayList<AudioSource>) sourceList);
                        intent.putExtra("fileName", name);
                        intent.putExtra("fadeIn", fadeIn);
                        intent.putExtra("fadeOut", fadeOut);
                        intent.putExtra("volume", volume);
                        startActivity(intent);

                    }
                }
                break;
            case R.id.volume_view_short: {
                float shortVolume = this.shortVolume;
                // The current value goes to the dialog through its arguments; this method never
                // reads a result back.
                VolumeDialog dialog = new VolumeDialog();
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("isShort", true);
                mBundle.putFloat("volume", shortVolume);
                dialog.setArguments(mBundle);
                dialog.show(getSupportFragmentManager(), null);
            }
            break;
            case R.id.volume_view_long:
                // 处理单独的短音和长音的音量
                if (AndroidUtils.isClickAllowed()) {
                    float longVolume = this.longVolume;
                    VolumeDialog dialog = new VolumeDialog();
                    Bundle mBundle = new Bundle();
                    mBundle.putBoolean("isShort", false);
                    mBundle.putFloat("volume", longVolume);
                    dialog.setArguments(mBundle);
                    dialog.show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.audio_editor_fade: {
                if (AndroidUtils.isClickAllowed()) {
                    float fadeIn = this.fadeIn;
                    float fadeOut = this.fadeOut;
                    // The dialog starts from the current fade values; fadeIn and fadeOut are read
                    // here and never written.
                    FadeSettingDialog.newInstance(fadeIn, fadeOut).show(getSupportFragmentManager(), null);
                }
            }
            break;
            case R.id.audio_editor_volume: {
                if (AndroidUtils.isClickAllowed()) {
                    float volume = this.volume;
                    MixVolumeDialog dialog = new MixVolumeDialog();
                    Bundle mBundle = new Bundle();
                    mBundle.putFloat("volume", volume);
                    dialog.setArguments(mBundle);
                    dialog.show(getSupportFragmentManager(), null);
                }
            }
            break;
        }
    }

    /**
     * With the fades switched off, the track volumes the fade had changed go back to the set ones.
     */
    public void refreshAudioList(List<Audio> audios) {
        applyVolume(volume);
    }

    /**
     * The two buttons are always set to opposite states, so exactly one appears selected.
     */
    public final void updateSelection(boolean shortSelected) {
        shortest.setSelected(shortSelected);
        longest.setSelected(!shortSelected);
    }

    /**
     * Below 1 the volume scales both tracks: 0.5 with longVolume 0.8 gives a primary volume of
     * 0.4. From 1 up the track volumes are left unscaled, and above 1 the boost comes from the
     * enhancers: 1.5 gives a target gain of 300 × 0.5 = 150 on both. At exactly 1 the enhancers
     * are disabled.
     */
    public void applyVolume(float volume) {
        this.volume = volume;
        mixer.setPrimaryVolume(volume >= 1 ? longVolume : longVolume * volume);
        mixer.setSecondaryVolume(volume >= 1 ? shortVolume : shortVolume * volume);
        mixer.volumeLimit = volume;
        if (volume > 1) {
            // On KitKat and older, the method returns after the player volumes and volumeLimit are
            // set but before any enhancer is touched.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                return;
            mixer.primaryEnhancer.setTargetGain((int) (300 * (volume - 1)));
            mixer.primaryEnhancer.setEnabled(true);
            // volumeLimit was just set to volume, so both enhancers get the same gain.
            mixer.secondaryEnhancer.setTargetGain((int) (300 * (mixer.volumeLimit - 1)));
            mixer.secondaryEnhancer.setEnabled(true);
        } else {

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                return;
            mixer.primaryEnhancer.setEnabled(false);
            mixer.secondaryEnhancer.setEnabled(false);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mixer != null) {
            // The listener is removed before the release so the activity gets no callbacks from
            // the player while it is torn down.
            mixer.listeners.remove(this);
            mixer.releasePlayers();
        }
        if (transcoder != null) {
            transcoder.listeners.remove(this);
            transcoder.cancelled = true;
        }
    }

    @Override
    public void onItemStart(TranscodeTask task, Audio item) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setShowMessage(true);
        // The format gets the display name and a percentage, and "%" is appended after formatting;
        // the start shows 0.
        progressBar.setMessage(getString(R.string.transcode_progress, item.getDisplayName(), 0) + "%");
    }

    @Override
    public void onItemProgress(TranscodeTask task, Audio item, int progress) {
        progressBar.setMessage(getString(R.string.transcode_progress, item.getDisplayName(), progress) + "%");
    }

    @Override
    public void onItemFailed(TranscodeTask task, Audio item) {
        // On failure the bar is hidden; a null item gets the generic error text.
        progressBar.setVisibility(View.GONE);
        if (item != null) {
            ToastUtils.show(this, 0, getString(R.string.transcode_failed, item.getDisplayName()));
        } else {
            ToastUtils.show(this, 0, getResources().getString(R.string.transcode_unknown_error));
        }
    }

    @Override
    public void onFinished(TranscodeTask task, List<Audio> items) {
        progressBar.setVisibility(View.GONE);
        // The list is refilled in place with the transcoded items, which need at least two entries
        // or get(1) throws. Preparation runs on the IO executor and ends in onPrepared.
        audioList.clear();
        audioList.addAll(items);
        AppConfig.getIoExecutor().execute(new PrepareTask(mixer, audioList.get(0), audioList.get(1)));
    }

    @Override
    public void onCancelled(TranscodeTask task) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDragEnd() {
        // nothing to do when dragging ends
    }

    @Override
    public void onPlaybackProgress(int duration, int progress) {
        // Progress from the player is dropped while the user drags, so the thumb doesn't jump back
        // under the finger.
        if (!dragView.dragging) {
            dragView.setProgress(progress);
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        playPauseView.setSelected(playing);
        // When playback stops at position 0, the drag view is moved back to the start as well.
        if (mixer.getPosition() == 0) {
            if (!dragView.dragging) {
                dragView.setProgress(0);
            }
        }
    }

    @Override
    public void onError(int reason) {
        ToastUtils.show(this, 0, getString(R.string.unknown_error, ""));
    }

    @Override
    public void onPrepared(Audio longAudio, Audio shortAudio) {
        this.longAudio = longAudio;
        this.shortAudio = shortAudio;
        longTitle.setText(longAudio.getDisplayName());
        shortTitle.setText(shortAudio.getDisplayName());
        dragView.duration = longAudio.duration;
        // The drag range is the shorter of the two durations, clamped at 0. Example: long 180000
        // and short 30000 give a duration of 180000 and maxProgress 30000.
        dragView.maxProgress = Math.max(0, Math.min(longAudio.duration, shortAudio.duration));
        dragView.postInvalidate();
        // Replays the current play state and position through the activity's own callbacks, so the
        // UI matches a player that is already running.
        onPlayStateChanged(mixer.isPlaying());
        onPlaybackProgress(mixer.getDuration(), mixer.getPosition());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        // Closes the screen after this restore instead of rebuilding the mix state.
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mixer != null)
            mixer.pause();
    }
}
