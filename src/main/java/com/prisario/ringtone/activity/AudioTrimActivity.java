/*
 * Ties a waveform view, a time editor, a mode selector and a preview player to one Audio. Marker
 * callbacks write clipInfo, which playback, the play button and mode changes read, and each drag
 * leaves a snapshot in history. Decoding runs on the IO executor through WaveLoader and comes back
 * in onWaveLoaded; every menu edit points audio.data at a work file, re-prepares the player and
 * starts a fresh loader. needsRender is re-evaluated when the mode, the inserted sound or saving
 * changes, and its result is kept in fadeSettings.fade. onDestroy cancels the loader, detaches and
 * releases the player and clears the shared inserted-sound list.
 */
package com.prisario.ringtone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lb.library.AndroidUtil;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.model.soundclip.AudioWaveView;
import com.prisario.ringtone.view.AudioEditTimeView;
import com.prisario.ringtone.view.ClipModeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.audio.parser.ImageCurve;
import app.audio.parser.SoundFile;
import app.audio.parser.WaveModel;
import app.base.MainHandler;
import app.kit.ringtone.model.manager.ClipSession;
import app.kit.ringtone.model.sound.SoundRange;
import app.ui.browser.ClipExporter;
import app.base.ResUtils;
import app.base.ToastUtils;
import app.folder.ui.TrimTipsFragment;
import app.model.event.ItemAudioEvent;
import app.ringtone.dialog.FadeSettingDialog;
import app.ringtone.dialog.TrimVolumeDialog;
import app.ringtone.player.AudioList;
import app.ringtone.player.AudioPreviewPlayer;
import app.ringtone.player.WaveLoader;
import d.f.b.thread.AppConfig;
import menu.AudioEditMenu;
import music.mixer.audio.effect.dj.mixer.R;
import util.MainPrefs;

/**
 * The ringtone cutter: shows the waveform of one audio with two markers, previews the selection
 * with the chosen volume, speed and fades, and saves it in one of three modes (1 keep the
 * selection, 2 delete it, 3 insert a sound at the right marker) through SaveClipDialog.
 * Started from the cut list, the folder browser, a row's edit item and a merge row's trim item;
 * when "from" is 0 the saved clip goes back to merge slot "index".
 */
public class AudioTrimActivity extends BaseActivity implements AudioWaveView.OnWaveListener,
        AudioEditTimeView.OnTimeChangedListener, AudioEditMenu.AudioEditCallback,
        AudioPreviewPlayer.PreviewListener, ClipModeView.OnModeChangedListener, View.OnClickListener {

    /**
     * Request code for the insert-sound picker started from onModeChanged.
     */
    public static final int REQUEST_INSERT = 1;

    public Audio audio;
    /**
     * Set once a menu edit is applied; from then on the decoded length replaces audio.duration and
     * the markers are kept on reload.
     */
    public boolean edited;
    /**
     * Both come from the intent and stay -1 when the extras are missing, which sends a saved clip
     * to the preview screen.
     */
    public int from = -1;
    public int index = -1;

    public AudioWaveView waveView;
    public AudioEditTimeView editTimeView;
    public ClipModeView modeView;
    public TextView textView;
    public View loadingView;

    public AudioPreviewPlayer player;
    public WaveLoader waveLoader;

    public final ClipInfo clipInfo = new ClipInfo();
    public final AudioInfo audioInfo = new AudioInfo();
    public final FileInfo fileInfo = new FileInfo();
    public final FadeSettings fadeSettings = new FadeSettings();
    /**
     * Marker positions before each edit, most recent last; the menu's reset clears it.
     */
    public final ArrayList<int[]> history = new ArrayList<>();
    /**
     * Marker pair caught at the first change of a drag, pushed to history on release, and reset
     * after each reload; null between drags.
     */
    private int[] dragStart;

    /**
     * Fade lengths passed to FadeSettingDialog; here only whether they are above 0 matters.
     */
    public float fadeIn;
    public float fadeOut;
    /**
     * 1.0 means unchanged; any other value forces a render on save, and preview caps volume at 1.
     */
    public float volume = 1.0f;
    public float speed = 1.0f;
    public long fadeSaveTime;

    public static class ClipInfo {
        public int leftClipPosition;
        public int rightClipPosition;
    }

    public static class AudioInfo {
        public Audio audio;
        public int sampleRate;
    }

    public static class FileInfo {
        public String name;
    }

    public static class FadeSettings {
        public boolean fade;
    }

    public static void open(Context context, Audio audio) {
        Intent intent = new Intent(context, AudioTrimActivity.class);
        intent.putExtra("audio", audio);
        // Starting an activity from a context that is not an activity needs NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, Audio audio) {
        open(context, audio);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_trim;
    }

    @Override
    public boolean onPreCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            audio = intent.getParcelableExtra("audio");
            from = intent.getIntExtra("from", -1);
            index = intent.getIntExtra("index", -1);
        }
        return audio == null || super.onPreCreate(savedInstanceState);
    }

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        // The screen stays on while this window is shown, through decoding and preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ResUtils.setStatusBarSpace(contentView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        audioInfo.audio = audio;
        fileInfo.name = audio.title;
        textView = findViewById(R.id.title);
        textView.setText(audio.title);

        waveView = findViewById(R.id.wave_view);
        waveView.setOnWaveListener(this);
        waveView.setShowGuide(MainPrefs.getInstance().getBoolean("key_clip_guide", true));
        editTimeView = findViewById(R.id.edit_time_view);
        editTimeView.setOnTimeChangedListener(this);
        editTimeView.setListenerFotEditText(contentView);
        modeView = findViewById(R.id.mode_view);
        modeView.setOnModeChangedListener(this);
        loadingView = findViewById(R.id.loading);

        findViewById(R.id.play_pause).setOnClickListener(this);
        findViewById(R.id.audio_editor_fade).setOnClickListener(this);
        findViewById(R.id.audio_editor_volume).setOnClickListener(this);
        findViewById(R.id.audio_editor_menu).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);

        player = new AudioPreviewPlayer();
        // The guard keeps this page from being registered twice on the player.
        if (!player.listeners.contains(this)) {
            player.listeners.add(this);
        }
        player.prepare(audio);

        // The inserted-sound list is shared through ClipSession; clearing it here keeps an earlier
        // session's insert out of this one.
        ClipSession.getInstance().insertedSounds.clear();
        waveLoader = new WaveLoader(this, audio);
        AppConfig.getIoExecutor().execute(waveLoader);
    }

    public void onLoadProgress(int progress) {
        if (loadingView != null) {
            // The loading view stays until progress reaches 100.
            loadingView.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The decoded file and its level curve arrive here; null means its format could not be read.
     * After an edit the markers are kept where they fit, otherwise the first 15 s are selected.
     */
    public void onWaveLoaded(ImageCurve curve) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (curve == null) {
            ToastUtils.showToast(this, R.string.invalid_file);
            AndroidUtil.end(this);
            return;
        }
        SoundFile soundFile = curve.decoder;
        audioInfo.sampleRate = soundFile.sampleRate;
        WaveModel waveModel = waveView.waveModel;
        waveModel.soundFile = soundFile;
        waveModel.samples = curve.curve;
        waveModel.duration = soundFile.getDuration();
        editTimeView.totalDuration = waveModel.duration;
        waveModel.applyZoom();
        // A missing duration, or any duration after an edit, gives way to the decoded one, since
        // an edit changes the length.
        if (audio.duration <= 0 || edited) {
            audio.duration = waveModel.duration;
        }
        waveView.updateClip(!edited);
        // The reload moves the markers, so a half-caught drag snapshot is dropped.
        dragStart = null;
        waveView.invalidate();
    }

    /**
     * A cut or paste from the edit menu wrote the edited sound to a work file; editing goes on
     * with that file. Null means the edit failed.
     */
    public void onEditApplied(File file) {
        if (file == null) {
            ToastUtils.showToast(this, R.string.convert_fail);
            return;
        }
        // History gets the markers as they were before this edit.
        history.add(new int[]{clipInfo.leftClipPosition, clipInfo.rightClipPosition});
        edited = true;
        audio.data = file.getPath();
        // Preview switches to the work file at once, before its waveform is ready.
        player.prepare(audio);
        if (waveLoader != null) {
            // The old loader is flagged cancelled before its replacement starts.
            waveLoader.cancelled = true;
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        waveLoader = new WaveLoader(this, audio);
        AppConfig.getIoExecutor().execute(waveLoader);
    }

    /**
     * Saving renders (instead of copying frames) when the selection gets fades, when a sound is
     * inserted, or when volume or speed were changed; the same test as SaveClipDialog's.
     */
    public boolean needsRender() {
        // && binds tighter than ||, so fades count only in mode 1, while an insert, volume or
        // speed count in any mode. Mode 2 with fadeIn 1.5, volume 1.0, speed 1.0 and no insert
        // gives false.
        return modeView.getCurrentMode() == 1 && (fadeIn > 0.0f || fadeOut > 0.0f) || audio.mixTrack != null
                || volume != 1.0f || speed != 1.0f;
    }

    /**
     * Insert mode works on a second sound picked from the finished audios; it goes in at the
     * right marker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_INSERT) {
            return;
        }
        final Audio picked = resultCode == RESULT_OK && data != null ? (Audio) data.getParcelableExtra("audio") : null;
        // On cancel or an empty result, the mode falls back to 1 unless an earlier insert is still
        // set, so insert mode is not left showing with no sound.
        if (picked == null) {
            if (audio.mixTrack == null) {
                modeView.setCurrentMode(1);
            }
            return;
        }
        AppConfig.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Decoding runs on the IO executor, and the result is posted back to the main
                // thread, where the views may be touched.
                final ImageCurve curve = ImageCurve.loadCurve(picked.data, null);
                MainHandler.getInstance().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The page may have closed while the sound was decoding.
                        if (isFinishing()) {
                            return;
                        }
                        if (curve == null) {
                            ToastUtils.showToast(AudioTrimActivity.this, R.string.invalid_file);
                            if (audio.mixTrack == null) {
                                modeView.setCurrentMode(1);
                            }
                            return;
                        }
                        audio.mixTrack = picked;
                        List<SoundRange> insertedSounds = ClipSession.getInstance().insertedSounds;
                        insertedSounds.clear();
                        // The picked sound replaces any earlier insert and is kept whole, from 0
                        // to its full duration.
                        insertedSounds.add(new SoundRange(curve.decoder, 0, curve.decoder.getDuration()));
                        // With mixTrack now set, this always yields true.
                        fadeSettings.fade = needsRender();
                    }
                });
            }
        });
    }

    public void onLeftClipChanged(int time, boolean updateText) {
        // The snapshot is taken at the first change of a touch drag, before clipInfo changes, so
        // it holds the positions the drag started from; later moves of the same drag leave it
        // alone.
        if (updateText && dragStart == null && waveView.touching) {
            dragStart = new int[]{clipInfo.leftClipPosition, clipInfo.rightClipPosition};
        }
        clipInfo.leftClipPosition = time;
        if (updateText) {
            editTimeView.updateStartTime(time, false);
        }
    }

    public void onRightClipChanged(int time, boolean updateText) {
        // The same snapshot rule as for the left marker.
        if (updateText && dragStart == null && waveView.touching) {
            dragStart = new int[]{clipInfo.leftClipPosition, clipInfo.rightClipPosition};
        }
        clipInfo.rightClipPosition = time;
        if (updateText) {
            editTimeView.updateEndTime(time, false);
        }
    }

    public void onZoomChanged() {
        waveView.invalidate();
    }

    /**
     * Releasing a marker restarts the preview from the selection's start.
     */
    public void onMarkerReleased(boolean left) {
        // With no drag snapshot, the current positions are stored instead.
        history.add(dragStart != null ? dragStart : new int[]{clipInfo.leftClipPosition, clipInfo.rightClipPosition});
        dragStart = null;
        if (player.isPlaying()) {
            // In mode 2, releasing the right marker resumes playback there; every other release
            // goes back to the left marker.
            player.seekTo(modeView.getCurrentMode() == 2 && !left ? clipInfo.rightClipPosition : clipInfo.leftClipPosition);
        }
    }

    @Override
    public void onModeChanged(int mode) {
        editTimeView.setPlayMode(mode);
        // The markers clip the middle in every mode except 2.
        waveView.setClipMiddle(mode != 2);
        waveView.invalidate();
        fadeSettings.fade = needsRender();
        // Mode 3 needs a second sound, so the picker opens only when none is set yet; its answer
        // arrives in onActivityResult.
        if (mode == 3 && audio.mixTrack == null) {
            Intent intent = new Intent(this, AudioSelectForTrimActivity.class);
            intent.putExtra("audioId", audio.id);
            startActivityForResult(intent, REQUEST_INSERT);
        }
    }

    /**
     * A saved clip goes back to its merge slot when the cutter was opened from the merge list,
     * otherwise it opens in the result screen.
     */
    public void onAudioSaved(Audio saved, int type) {
        // The cutter closes afterwards in both cases.
        if (from == 0) {
            AudioList.getInstance().post(new ItemAudioEvent(saved, index));
        } else {
            Intent intent = new Intent(this, AudioPreviewActivity.class);
            intent.putExtra("audio", saved);
            startActivity(intent);
        }
        AndroidUtil.end(this);
    }

    public void showTips(boolean show) {
        if (show) {
            // Showing is the only action; false does nothing.
            showFragment(new TrimTipsFragment(), true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play_pause) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                int position = player.getPosition();
                // A position outside the selection restarts from the left marker, and the right
                // end counts as outside. With markers at 5000 and 20000, a position of 20000 seeks
                // to 5000, while 12000 plays on from there.
                if (position < clipInfo.leftClipPosition || position >= clipInfo.rightClipPosition) {
                    player.seekTo(clipInfo.leftClipPosition);
                }
                player.play();
            }
        } else if (id == R.id.audio_editor_fade) {
            FadeSettingDialog.newInstance(fadeIn, fadeOut).show(getSupportFragmentManager(), null);
        } else if (id == R.id.audio_editor_volume) {
            TrimVolumeDialog dialog = new TrimVolumeDialog();
            Bundle args = new Bundle();
            args.putFloat("volume", volume);
            args.putFloat("speed", speed);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), null);
        } else if (id == R.id.audio_editor_menu) {
            new AudioEditMenu(this, this).show(v);
        } else if (id == R.id.save) {
            // Preview stops first and the render flag is refreshed, so the exporter gets the
            // current state; the marker positions are read from the wave view, not from clipInfo.
            player.pause();
            fadeSettings.fade = needsRender();
            ClipExporter.getInstance().saveClip(this, waveView.getSoundFile(), audio,
                    waveView.getLeftClipPosition(), waveView.getRightClipPosition(), fadeSettings.fade);
        }
    }

    @Override
    public void onPrepared(Audio prepared) {
        // Only a positive duration overwrites the current one.
        if (prepared.duration > 0) {
            audio.duration = prepared.duration;
        }
    }

    /**
     * Playback stays inside the selection (mode 1) and applies the fades over it.
     */
    @Override
    public void onPlaybackProgress(int duration, int position) {
        waveView.setCurrentPosition(position);
        int left = clipInfo.leftClipPosition, right = clipInfo.rightClipPosition;
        // Outside mode 1, or with an empty selection, only the wave position is updated.
        if (modeView.getCurrentMode() == 1 && right > left) {
            if (position >= right && player.isPlaying()) {
                player.pause();
                // Reaching the right marker pauses and rewinds to the left one.
                player.seekTo(left);
                return;
            }
            float gain = 1f;
            int fadeInMillis = player.fadeInMillis, fadeOutMillis = player.fadeOutMillis;
            if (fadeInMillis > 0 && position - left < fadeInMillis) {
                gain = Math.max(0f, (position - left) / (float) fadeInMillis);
            }
            if (fadeOutMillis > 0 && right - position < fadeOutMillis) {
                // The fades may overlap, and the lower gain wins. With left 1000, right 11000 and
                // fades of 2000 and 3000, position 1500 gives 0.25 and position 10000 gives 1000 /
                // 3000 ≈ 0.33.
                gain = Math.min(gain, Math.max(0f, (right - position) / (float) fadeOutMillis));
            }
            // Preview never plays louder than gain times 1, even when volume is set above 1.
            player.setVolume(Math.min(volume, 1f) * gain);
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        waveView.setPlaying(playing);
        View button = findViewById(R.id.play_pause);
        if (button != null) {
            button.setSelected(playing);
        }
    }

    @Override
    public void onError(int code) {
        ToastUtils.showToast(this, R.string.play_fail);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onDestroy() {
        if (waveLoader != null) {
            waveLoader.cancelled = true;
        }
        if (player != null) {
            // Detaching first means the player's listener list no longer holds this page when it
            // is released.
            player.listeners.remove(this);
            player.release();
        }
        // The shared insert is cleared so it does not outlive this page.
        ClipSession.getInstance().insertedSounds.clear();
        super.onDestroy();
    }
}
