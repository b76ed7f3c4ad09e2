/*
 * Lets the user pick an output format, bitrate and sample rate for the audios in the shared
 * AudioList, then hands the batch to AudioRenderActivity. During setup the activity registers
 * itself with the PlayerManager singleton and with a new TranscodeTask, and transcoding of the
 * shared list starts at once. The task's item callbacks show, update and hide the
 * MessageProgressBar. Player callbacks find the current audio in the adapter's list and send a
 * payload update to that row only. The three spinner choices are stored in fields that onClick
 * reads when it builds the render Intent, and the activity closes itself when the shared list is
 * empty or when state is restored.
 */
package com.prisario.ringtone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioSource;
import com.prisario.ringtone.view.CustomSpinner;
import com.prisario.ringtone.view.MessageProgressBar;
import com.prisario.mix.view.MusicRecyclerView;
import com.prisario.ringtone.view.recycle.WrapContentLinearLayoutManager;

import app.ringtone.audio.dialog.AudioPlaybackListener;
import app.model.event.ItemDurationEvent;
import app.model.event.ItemPlayProgressEvent;
import app.model.event.ItemPlayStateEvent;
import app.ringtone.player.AudioList;
import app.ringtone.player.PlayerManager;
import app.ringtone.player.TranscodeTask;
import app.ui.empty.EmptyState;
import app.ui.audio.AudioViewHolder;
import app.style.Theme;
import app.privacy.AndroidUtils;
import app.util.AppUtils;
import app.base.ResUtils;
import app.base.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class AudioConvertActivity extends BaseActivity implements AudioPlaybackListener, View.OnClickListener, TranscodeTask.TranscodeListener, AdapterView.OnItemClickListener {
    /**
     * Display labels for the three spinners; each index must match the case with the same number
     * in onItemClick, which turns the picked position into the value stored below.
     */
    public String[] formatNames = new String[]{"MP3", "WAV", "AAC", "FLAC"};
    public String[] simpleRateNames = new String[]{"48000Hz", "44100Hz", "32000Hz", "22050Hz", "11025Hz", "8000Hz"};
    public String[] bitrateNames = new String[]{"32K", "64K", "128K", "192K"};
    /**
     * Codes used here: 1 WAV, 2 MP3, 3 AAC, 4 FLAC; the format spinner lists MP3 first, so
     * position 0 maps to code 2 rather than to its own index.
     */
    public int formatType = 2; // mp3
    /**
     * Starts at 192000 to match the bitrate spinner being preselected at index 3 ("192K") in
     * initView.
     */
    public int bitrate = 192000;
    /**
     * Starts at 44100 to match the sample-rate spinner being preselected at index 1 in initView.
     */
    public int simpleRate = 44100;

    public AudioListAdapter adapter;
    public MusicRecyclerView recyclerView;
    public EmptyState emptyState;
    public Toolbar toolbar;
    public TextView convertButton;
    public MessageProgressBar progressBar;
    public TranscodeTask transcoder;

    @Override
    public void onItemProgress(TranscodeTask task, Audio audio, int progress) {
        // Called for each item while it transcodes; "%" is appended after the formatted string, so
        // the resource supplies only the name and the number.
        progressBar.setMessage(getString(R.string.transcode_progress, audio.getDisplayName(), progress) + "%");
    }

    @Override
    public void onFinished(TranscodeTask task, List<Audio> fails) {
        // Hides the progress bar and replaces the shared AudioList contents with the list passed
        // in as fails.
        progressBar.setVisibility(View.GONE);
        AudioList.getInstance().setAudios(fails);
    }

    @Override
    public void onEvent(Object event) {
        // Only ItemDurationEvent is handled; its duration is formatted into the toolbar title, and
        // if the adapter then has no rows the empty view is shown and the activity finishes.
        if (event instanceof ItemDurationEvent) {
            ItemDurationEvent event1 = (ItemDurationEvent) event;
            int duration = event1.duration;
            toolbar.setTitle(getString(R.string.convert_select_file, String.valueOf(duration)));
            adapter.notifyDataSetChanged();
            if (adapter.getItemCount() == 0) {
                emptyState.showEmpty();
                finish();
            } else {
                emptyState.showList();
            }
        }
    }

    /**
     * Adapter over the shared AudioList; it keeps the list reference read in its constructor, so
     * row counts and indexOf lookups use that object. selectedPosition holds the row last marked
     * as current, or -1 for none.
     */
    public class AudioListAdapter extends RecyclerView.Adapter {
        public LayoutInflater inflater;
        public List<Audio> audios;
        public int selectedPosition = -1;

        public AudioListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            audios = AudioList.getInstance().audios;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is an AudioViewHolder built from the item layout, with the activity and the
            // fixed value 100 passed to it.
            return new AudioViewHolder(
                    inflater.inflate(R.layout.fragment_audio_ringtone_item, parent, false),
                    AudioConvertActivity.this,
                    100
            );
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AudioViewHolder viewHolder = (AudioViewHolder) holder;
            Audio audio = audios.get(position);
            viewHolder.bind(audio, null, 0);
        }

        @Override
        public int getItemCount() {
            return AndroidUtils.sizeOf(audios);
        }
    }

    @Override
    public void onAudioChanged(Audio currentAudio) {
        // The previous row is first cleared with a not-playing payload, then the new audio is
        // looked up. indexOf gives -1 when the audio is not in this list, which skips the second
        // update. When the list is empty, the old position is left as it was.
        if (adapter.selectedPosition != -1) {
            adapter.notifyItemChanged(adapter.selectedPosition, new ItemPlayStateEvent(false, true, false));
        }
        if (adapter.getItemCount() > 0) {
            adapter.selectedPosition = adapter.audios.indexOf(currentAudio);
        }
        if (adapter.selectedPosition != -1) {
            PlayerManager playerManager = PlayerManager.getInstance();
            adapter.notifyItemChanged(adapter.selectedPosition, new ItemPlayStateEvent(true, playerManager.player.prepared, playerManager.isPlaying()));
        }
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        // Only the row holding the player's current audio is refreshed, with the prepared flag
        // read from the player and the new playing flag.
        PlayerManager play = PlayerManager.getInstance();
        Audio audio = play.getCurrentAudio();
        if (adapter.getItemCount() > 0) {
            int i = adapter.audios.indexOf(audio);
            if (i != -1) {
                adapter.notifyItemChanged(i, new ItemPlayStateEvent(true, play.player.prepared, isPlaying));
            }
        }
    }

    @Override
    public void onPlaybackProgress(int current, int duration) {
        // Position and duration for the row are read from the PlayerManager at the moment of the
        // call.
        PlayerManager play = PlayerManager.getInstance();
        Audio audio = play.getCurrentAudio();
        int audioDuration = play.getDuration();
        int position = play.getCurrentPosition();
        if (adapter.getItemCount() > 0) {
            int i = adapter.audios.indexOf(audio);
            if (i != -1) {
                adapter.notifyItemChanged(i, new ItemPlayProgressEvent(position, audioDuration));
            }
        }
    }

    @Override
    public void initView(View root, Bundle savedInstanceState) {
        //嵌入状态栏
        ResUtils.fitStatusBar(root.findViewById(R.id.status_bar_space));
        // The navigation icon acts as back, going through onBackPressed, which also stops
        // playback.
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_search_clear);
        toolbar.setTitle(R.string.main_title_name_library);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        convertButton = (TextView) findViewById(R.id.convert_view);
        convertButton.setBackground(AndroidUtils.createRoundRectRippleBackground(getResources().getColor(R.color.theme_color), 0x33ffffff, AndroidUtils.dpToPx(this, 20f)));
        convertButton.setOnClickListener(this);

        progressBar = (MessageProgressBar) findViewById(R.id.loading);
        recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        // With no item animator, the frequent per-row payload updates are applied without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter = new AudioListAdapter(getLayoutInflater()));

        // The empty image and text set here are what onEvent's showEmpty displays in place of the
        // list.
        emptyState = new EmptyState(recyclerView, (ViewStub) root.findViewById(R.id.layout_list_empty));
        emptyState.emptyImageRes = R.drawable.ringtone_empty;
        emptyState.emptyText = getString(R.string.music_null);

        // The format spinner gets no preselection here; the field default of 2 corresponds to its
        // first entry, MP3.
        CustomSpinner formatSelectSp = (CustomSpinner) findViewById(R.id.format_select_sp);
        formatSelectSp.setEntries(formatNames);
        formatSelectSp.setOnItemClickListener(this);

        CustomSpinner bitrateSelectSp = (CustomSpinner) findViewById(R.id.bitrate_select_sp);
        bitrateSelectSp.setEntries(bitrateNames);
        bitrateSelectSp.setSelection(3);
        bitrateSelectSp.setOnItemClickListener(this);

        CustomSpinner sampleRateSelectSp = (CustomSpinner) findViewById(R.id.simplerate_select_sp);
        sampleRateSelectSp.setEntries(simpleRateNames);
        // 默认44100
        sampleRateSelectSp.setSelection(1);
        sampleRateSelectSp.setOnItemClickListener(this);


        // The contains check keeps a repeated call from adding a duplicate listener; onDestroy
        // removes it again.
        PlayerManager play = PlayerManager.getInstance();
        if (!play.listeners.contains(this)) {
            play.listeners.add(this);
        }

        // A fresh TranscodeTask starts on the shared list as soon as the view is built; onClick
        // refuses to go on while its running flag is set.
        transcoder = new TranscodeTask();
        if (!transcoder.listeners.contains(this)) {
            transcoder.listeners.add(this);
        }
        transcoder.start(AudioList.getInstance().audios, false);
    }

    @Override
    public boolean onPreCreate(Bundle savedInstanceState) {
        // Runs before the layout is set up; a missing or empty shared list finishes the activity
        // and returns true instead of deferring to the base class.
        List<Audio> list = AudioList.getInstance().audios;
        if (list == null || list.size() == 0) {
            finish();
            return true;
        }
        return super.onPreCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_convert;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.convert_view) {
            // Taps are ignored when AndroidUtils.isClickAllowed() returns false or the transcoder
            // is still running.
            if (!AndroidUtils.isClickAllowed() || transcoder.running.get()) {
                return;
            }
            List<Audio> list = AudioList.getInstance().audios;
            final int total = list.size();
            ArrayList<String> fns = new ArrayList<>(total);            // 合成后的文件名
            ArrayList<AudioSource> params = new ArrayList<>(total);    // 音频参数
            float[] volumes = new float[total];                      // 音量
            // Both fades are constant zero values that are only sent along in the Intent.
            float fadeIn = 0f;                                         // 音频渐入
            float fadeOut = 0f;                                        // 音频渐出
            String folder = AppUtils.getAppMusicDirectory() + "Convert/";
            String suffix;
            // Mapping: 2 gives .mp3, 1 gives .wav, 3 gives .aac, and any other code (4 from the
            // spinner) gives .flac.
            if (this.formatType == 2) {
                suffix = ".mp3";
            } else if (this.formatType == 1) {
                suffix = ".wav";
            } else if (this.formatType == 3){
                suffix = ".aac";
            } else {
                suffix = ".flac";
            }
            for (int i = 0; i < list.size(); i ++) {
                Audio audio = list.get(i);
                // 新文件名
                String newFn = "Audio Converter_" + audio.title;
                // Example: a 150-character name gives substring(30), leaving the last 120
                // characters; the suffix and any "_n" counter are added after this cut.
                if (newFn.length() > 120) {
                    // 保留末尾120个字符
                    newFn = newFn.substring(Math.abs(120 - newFn.length()));
                }
                // 文件存储路径
                String filePath = folder + newFn + suffix;

                // 如果有相同文件名，则自动重命名
                int tries = 1;
                String filename = newFn;
                // Files already on disk and names taken earlier in this batch are checked. Counters are appended to the base name,
                // giving "name_1", "name_2" and so on, not "name_1_2".
                while(new File(filePath).exists() || fns.contains(filename)) {

                    filename = newFn + "_" + tries;
                    filePath = folder + filename + suffix;
                    tries++;
                }

                Log.d("TAG", "doSave: "+audio.duration);
                // Each source spans from 0 to the audio's full duration at its own volume, and pts
                // is set to that same duration.
                AudioSource audioSource = new AudioSource(audio.data, 0, audio.duration, audio.volume);
                audioSource.pts = audio.duration;

                // Recording the name in fns makes later items in the same batch with an equal
                // title receive a counter.
                fns.add(filename);
                params.add(audioSource);

                volumes[i] = audio.volume;
            }

            // The render screen starts only when at least one source was built; fns, params and
            // volumes are parallel and share indexes, and type 3 is sent with them.
            if (params.size() > 0) {
                int format = this.formatType;
                int bitrate = this.bitrate;
                int sampleRate = this.simpleRate;
                Intent intent = new Intent(this, AudioRenderActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("audioSourceList", params);
                intent.putExtra("filenames", fns);
                intent.putExtra("volumes", volumes);
                intent.putExtra("fadeIn", fadeIn);
                intent.putExtra("fadeOut", fadeOut);
                intent.putExtra("formatType", format);
                intent.putExtra("bitrate", bitrate);
                intent.putExtra("sampleRate", sampleRate);
                startActivity(intent);
            }


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initView, so the singleton no longer calls back into
        // this destroyed activity.
        PlayerManager.getInstance().listeners.remove(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen resets the playback speed to normal and stops the shared player.
        PlayerManager.getInstance().player.setSpeed(1.0f);
        PlayerManager.getInstance().stop();
    }

    @Override
    public boolean onTagMatched(Theme theme, Object tag, View view) {
        // Themed views tagged "convertSp" get a rounded translucent ripple background; returning
        // true marks the tag as handled, and any other tag returns false.
        if ("convertSp".equals(tag)) {
            view.setBackground(AndroidUtils.createRoundRectRippleBackground(0x0dffffff, 0x1dffffff, AndroidUtils.dpToPx(this, 5f)));
            return true;
        }
        return false;
    }

    @Override
    public void onItemFailed(TranscodeTask task, Audio audio) {
        // Hides the progress bar and shows a toast naming the failed audio, or a generic message
        // when no audio is given.
        progressBar.setVisibility(View.GONE);
        if (audio != null) {
            ToastUtils.show(AudioConvertActivity.this, 0, getString(R.string.transcode_failed, audio.getDisplayName()));
        } else {
            ToastUtils.show(AudioConvertActivity.this, 0, getResources().getString(R.string.transcode_unknown_error));
        }
    }

    @Override
    public void onItemStart(TranscodeTask task, Audio audio) {
        // Shows the progress bar with its message at 0% as each item begins.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setShowMessage(true);
        progressBar.setMessage(getString(R.string.transcode_progress, audio.getDisplayName(), 0) + "%");
    }

    @Override
    public void onCancelled(TranscodeTask task) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Playback is stopped after the default back handling has run.
        PlayerManager.getInstance().stop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The view id decides which spinner fired, so this relies on the view argument carrying
        // the spinner's id; positions outside the listed cases leave the field unchanged.
        int viewId = view.getId();
        if (viewId == R.id.format_select_sp) {
            switch (position) {
                case 0: {
                    this.formatType = 2;
                } break;
                case 1: {
                    this.formatType = 1;
                } break;
                case 2: {
                    this.formatType = 3;
                } break;
                case 3: {
                    this.formatType = 4;
                } break;
                default: break;
            }
        } else if (viewId == R.id.bitrate_select_sp) {
            switch (position) {
                case 0: {
                    // Positions 0 to 3 map to 32K, 64K, 128K and 192K, stored in bits per second.
                    this.bitrate = 32000;
                } break;
                case 1: {
                    this.bitrate = 64000;
                } break;
                case 2: {
                    this.bitrate = 128000;
                } break;
                case 3: {
                    this.bitrate = 192000;
                } break;
                default: break;
            }
        } else if (viewId == R.id.simplerate_select_sp) {
            switch (position) {
                case 0: {
                    // Positions 0 to 5 follow the order of simpleRateNames, from 48000 down to
                    // 8000 Hz.
                    this.simpleRate = 48000;
                } break;
                case 1: {
                    this.simpleRate = 44100;
                } break;
                case 2: {
                    this.simpleRate = 32000;
                } break;
                case 3: {
                    this.simpleRate = 22050;
                } break;
                case 4: {
                    this.simpleRate = 11025;
                } break;
                case 5: {
                    this.simpleRate = 8000;
                } break;
                default: break;
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        // Restoring from persistent state closes the screen instead of rebuilding it.
        finish();
    }
}
