/*
 * Runs the render job chosen by the launching intent and shows its progress. Type 1 feeds the
 * sources into an AudioMerger and type 2 into an AudioMixer, each producing one output. Any other
 * type converts every source separately with a TranscodeTask. onPreCreate reads the sources and
 * settings. On first creation, initView builds the tasks, starts them and queues them in the
 * shared RenderTaskManager under its lock; on re-creation it only rebuilds the list from the
 * manager's queued and current items. The activity listens to the manager: progress goes to a
 * single bar or to per-row bars, and when nothing is pending it opens a preview screen and closes.
 * Back while a task is current asks whether to stop everything.
 */
package com.prisario.ringtone.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.audio.AudioMerger;
import com.prisario.audio.AudioMixer;
import com.prisario.audio.AudioTranscoder;
import com.prisario.mix.activity.HomeActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioSource;
import com.prisario.ringtone.service.RenderService;
import com.prisario.ringtone.view.AudioMergerSeekBar;
import com.lb.library.AndroidUtil;

import app.privacy.AndroidUtils;
import app.util.AppUtils;
import app.base.ResUtils;
import app.base.ToastUtils;
import app.ringtone.render.task.AudioRenderer;
import app.ringtone.render.task.MergeProcessor;
import app.ringtone.render.task.MixTask;
import app.ringtone.render.task.RenderTask;
import app.ringtone.render.task.RenderTaskManager;
import app.ringtone.render.task.TranscodeTask;
import app.ui.dialog.BaseDialog;
import app.ui.dialog.DialogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import music.mixer.audio.effect.dj.mixer.R;

public class AudioRenderActivity extends BaseActivity implements View.OnClickListener, RenderTaskManager.RenderTaskListener {
    /**
     * Comes from the "audioSourceList" extra. When it is null, none of the render setup here
     * applies.
     */
    public ArrayList<AudioSource> audioSources;
    /**
     * Used only for conversion. filePaths, volumes and progressArray are parallel to audioSources,
     * indexed by the same i.
     */
    public ArrayList<String> filePaths;
    public float[] volumes;
    public int renderType = 1;
    public String fileName;
    /**
     * Defaults: no fades and a master volume of 1. intervalSeconds becomes a cross time or a gap
     * time depending on playMode.
     */
    public float fadeIn = 0f, fadeOut = 0f, volume = 1f, intervalSeconds;
    public int playMode;
    public int formatType, bitrate, sampleRate;
    public TextView itemTitle;
    public TextView itemSubtitle;
    public View progressLayout;
    public AudioMergerSeekBar mergeProgressBar;
    public TextView progressText;
    public TextView waitTipsText;
    public View singleLayout;
    public RecyclerView recyclerView;
    /**
     * One percentage per conversion row, in the same order as adapter.audioList. It is allocated
     * only for type 3.
     */
    public int[] progressArray;
    public AudioAdapter adapter;

    /**
     * Builds the Audio record for an output before rendering starts. For type 3 it uses the
     * Convert/ folder, picks the extension from formatType and takes the duration from the source
     * at index. Format type 2, the default, and any unmapped value keep mp3. For the other types
     * index is unused (callers pass -1) and the file is always mp3.
     */
    public final Audio createAudio(String title, int index) {
        Audio audio = new Audio();
        String directory;
        String extension = "mp3";
        if (renderType == 3) {
            directory = AppUtils.getAppMusicDirectory() + "Convert/";
            // Map the chosen output format to its file extension
            switch (formatType) {
                case 1:
                    extension = "wav";
                    break;
                case 3:
                    extension = "aac";
                    break;
                case 4:
                    extension = "flac";
                    break;
                case 5:
                    extension = "m4a";
                    break;
            }
            audio.extension = extension;
            audio.quality = 6; // 自定义转换的质量
            audio.duration = audioSources.get(index).duration;
        } else {
            directory = renderType == 1 ? AndroidUtils.getMergeDirectory() : AndroidUtils.getMixDirectory();
            audio.extension = "mp3";
            audio.quality = renderType == 1 ? 2 : 3; // 合并的质量、混音的质量
            int duration;
            // A merge plays the sources one after another, so their pts values are added. A mix
            // overlays them, so the longest wins. Example: pts 3000 and 5000 gives 8000 for a
            // merge and 5000 for a mix.
            if (renderType == 1) {
                duration = 0;
                for (AudioSource source : audioSources) {
                    duration += source.pts;
                }
            } else {
                long max = 0;
                for (AudioSource source : audioSources) {
                    max = max < source.pts ? source.pts : max;
                }
                duration = (int) max;
            }
            audio.duration = duration;
        }
        // Example: title "song" with formatType 4 in type 3 gives the music directory plus
        // Convert/song.flac.
        String path = directory + title + "." + audio.extension;
        // These fields are fixed placeholder values set before any output file exists. spell holds
        // the title's uppercase pinyin.
        audio.id = -1;
        audio.title = title;
        audio.data = path;
        audio.size = 1024;
        audio.spell = AndroidUtils.toPinyinUpperCase(title);
        audio.folder = new File(audio.data).getParent();
        audio.artist = "RingtoneMaker";
        audio.album = "RingtoneMaker";
        audio.audioType = 1;
        audio.state = 1;
        audio.lastModified = new Date().getTime();
        audio.ringType = 0;
        return audio;
    }

    @Override
    public void onError(Audio audio, int code) {
        // In conversion mode, a failure drops only that row. When no tasks remain pending, the
        // preview opens with the count of rows left.
        if (renderType == 3) {
            ToastUtils.show(this, 0, audio.title + " " + getString(R.string.convert_fail));
            if (adapter != null) {
                adapter.audioList.remove(audio);
                adapter.notifyDataSetChanged();
            }
            if (RenderTaskManager.getInstance().getPendingCount() == 0) {
                int count = adapter.getItemCount();
                Intent intent = new Intent(this, ConvertPreviewActivity.class);
                intent.putExtra("convertNumber", count);
                startActivity(intent);
            }
        } else {
            // For a merge or mix, a single failure ends the whole screen.
            ToastUtils.show(this, 0, getResources().getString(R.string.convert_fail));
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onCompleted(Audio audio) {
        // Acts only when the manager reports nothing pending. In conversion mode, the preview
        // therefore opens once, after the last task, and this activity always ends at that point.
        if(RenderTaskManager.getInstance().getPendingCount() == 0){
            if (renderType == 3) {
                int count = adapter.getItemCount();
                Intent intent = new Intent(this, ConvertPreviewActivity.class);
                intent.putExtra("convertNumber", count);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, AudioPreviewActivity.class);
                intent.putExtra("audio", audio);
                startActivity(intent);
            }
            AndroidUtil.end(this);
        }
    }

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        ResUtils.setStatusBarSpace(contentView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_search_clear);
        toolbar.setTitle(R.string.transform);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The doInBackground button goes to onClick, which leaves the render running and returns
        // to the home screen.
        findViewById(R.id.doInBackground).setOnClickListener(this);
        itemTitle = contentView.findViewById(R.id.item_title);
        itemSubtitle = contentView.findViewById(R.id.item_subtitle);
        progressLayout = contentView.findViewById(R.id.progressLayout);
        mergeProgressBar = contentView.findViewById(R.id.progress);
        progressText = contentView.findViewById(R.id.progressText);
        waitTipsText = contentView.findViewById(R.id.waitTips);

        singleLayout = findViewById(R.id.single_layout);
        recyclerView = findViewById(R.id.recyclerview);
        // With no item animator, the frequent notifyItemChanged calls from onProgress rebind rows
        // without running change animations.
        recyclerView.setItemAnimator(null);

        if (renderType == 3) {
            singleLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            progressArray = new int[audioSources.size()];
            adapter = new AudioAdapter();
            // When restored, the rows must be the same Audio objects the manager still holds, so
            // that indexOf in onProgress finds them.
            if (savedInstanceState != null) {
                adapter.audioList = rebuildConvertList();
            }
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setVisibility(View.GONE);
            singleLayout.setVisibility(View.VISIBLE);
            itemTitle.setText(fileName);
            // Integer division: a bitrate of 192000 shows as "192KB/s".
            itemSubtitle.setText(bitrate / 1000 + "KB/s");
        }

        // Tasks are built only on first creation. A restored activity reattaches to the tasks
        // already in the manager instead of starting duplicates.
        if (savedInstanceState == null) {
            List<RenderTask> tasks = new ArrayList<>();
            if (renderType == 1) {
                Audio audio = createAudio(fileName, -1);
                MergeProcessor task = new AudioRenderer(this, audio);
                for (AudioSource source : audioSources) {
                    ((AudioMerger) task.processor).addAudioSource(source.path, source.startPos, source.duration, source.gain * volume);
                }
                task.processor.setFadeIn(fadeIn);
                task.processor.setFadeOut(fadeOut);
                // playMode 2 sets a cross time and playMode 1 an interval. Any other mode sets
                // neither.
                if (playMode == 2) {
                    ((AudioMerger) task.processor).setCrossSecond(intervalSeconds);
                } else if (playMode == 1) {
                    ((AudioMerger) task.processor).setIntervalSecond(intervalSeconds);
                }
                tasks.add(task);
            } else if (renderType == 2) {
                Audio audio = createAudio(fileName, -1);
                MergeProcessor task = new MixTask(this, audio);
                for (AudioSource source : audioSources) {
                    ((AudioMixer) task.processor).addAudioSource(source.path, source.startPos, source.duration, source.gain * volume);
                }
                task.processor.setFadeIn(fadeIn);
                task.processor.setFadeOut(fadeOut);
                tasks.add(task);
            } else {
                // One TranscodeTask per source. Its title comes from filePaths[i], and its gain is
                // volumes[i] alone, not scaled by the master volume.
                ArrayList<Audio> audios = new ArrayList<>();
                for (int i = 0; i < audioSources.size(); i++) {
                    AudioSource source = audioSources.get(i);
                    Audio audio = createAudio(filePaths.get(i), i);
                    audios.add(audio);
                    MergeProcessor task = new TranscodeTask(this, audio);
                    ((AudioTranscoder) task.processor).setDataSource(source.path);
                    ((AudioTranscoder) task.processor).setGain(volumes[i]);
                    ((AudioTranscoder) task.processor).setStartPos(source.startPos);
                    ((AudioTranscoder) task.processor).setDuration(source.duration);
                    task.processor.setFadeIn(fadeIn);
                    task.processor.setFadeOut(fadeOut);
                    task.processor.setAudioFormat(formatType);
                    task.processor.setBitrate(bitrate);
                    task.processor.setSampleRate(sampleRate);
                    tasks.add(task);
                }
                // The adapter takes the very Audio objects that key the tasks, so progress
                // callbacks can be matched to rows.
                if (adapter != null) {
                    adapter.audioList = audios;
                    adapter.notifyDataSetChanged();
                }
            }

            // A task whose start returns true is put in pendingTasks under its Audio, and
            // startNext is called while manager.lock is held. A task that fails to start is not
            // queued; only a toast is shown.
            for (RenderTask task : tasks) {
                if (task.start()) {
                    RenderTaskManager manager = RenderTaskManager.getInstance();
                    synchronized (manager.lock) {
                        manager.pendingTasks.put(task.getAudio(), task);
                        manager.startNext();
                    }
                } else {
                    ToastUtils.show(this, 0, getResources().getString(R.string.convert_fail));
                }
            }
        }
        // Called directly so the progress bar or waiting tip has the right visibility, also after
        // a restore, before any manager callback arrives.
        onPrepared(RenderTaskManager.getInstance().getCurrentAudio());
        RenderTaskManager manager = RenderTaskManager.getInstance();
        // Avoids a duplicate listener entry when initView runs again for a re-created activity.
        if (!manager.listeners.contains(this)) {
            manager.listeners.add(this);
        }
        RenderService.startAction(this, "ACTION_UPDATE_NOTIFICATION", null);
    }

    @Override
    public void onBackPressed() {
        RenderTaskManager manager = RenderTaskManager.getInstance();
        boolean rendering;
        synchronized (manager.lock) {
            // A non-null current task, read under the manager's lock, means a render is running
            // and leaving needs confirmation.
            rendering = manager.current != null;
        }
        if (rendering) {
            // 弹出提示框，是否停止渲染
            final DialogManager.AdConfigBuilder builder = AndroidUtils.createPlayerSettings(this);
            builder.message = getString(R.string.warn_text);
            builder.positiveText = getString(R.string.yes);
            builder.negativeText = getString(R.string.no);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BaseDialog.dismissForActivity(AudioRenderActivity.this, builder);
                    //停止渲染任务
                    RenderTaskManager taskManager = RenderTaskManager.getInstance();
                    synchronized (taskManager.lock) {
                        // Every pending task is released and removed, and the running one is
                        // cancelled, all within one lock hold so startNext cannot pick up a queued
                        // task in between.
                        Iterator<Map.Entry<Audio, RenderTask>> iterator = taskManager.pendingTasks.entrySet().iterator();
                        while (iterator.hasNext()) {
                            iterator.next().getValue().release();
                            iterator.remove();
                        }
                        RenderTask currentTask = taskManager.current;
                        if (currentTask != null) {
                            currentTask.cancel();
                        }
                    }
                    AndroidUtil.end(AudioRenderActivity.this);
                }
            };
            DialogManager.showOrCreate(this, builder);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Sets RenderService.runInBackground and unregisters before ending. No task is cancelled,
        // so rendering continues without this screen.
        ToastUtils.show(this, 0, getResources().getString(R.string.background_tip));
        RenderService.runInBackground = true;
        AndroidUtil.start(this, HomeActivity.class);
        RenderTaskManager.getInstance().listeners.remove(this);
        AndroidUtil.end(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RenderTaskManager.getInstance().listeners.remove(this);
    }

    @Override
    public void onProgress(Audio audio, int percentage) {
        // In conversion mode, the row is found by indexOf on the Audio and only that row is
        // redrawn. An Audio not in the list is ignored.
        if (renderType == 3) {
            if (adapter == null || adapter.audioList == null)
                return;
            int index = adapter.audioList.indexOf(audio);
            if (index >= 0) {
                progressArray[index] = percentage;
                adapter.notifyItemChanged(index);
            }
        } else if (progressLayout.getVisibility() == View.VISIBLE) {
            mergeProgressBar.setRectData(percentage);
            progressText.setText(percentage + "%");
        }
    }

    @Override
    @SuppressLint("StringFormatMatches")
    public void onPrepared(Audio audio) {
        // With tasks still pending, the progress bar is hidden and a tip shows how many are
        // waiting. Otherwise the bar is shown. Conversion mode keeps its list unchanged.
        int taskCount = RenderTaskManager.getInstance().getPendingCount();
        if (renderType != 3) {
            if (taskCount > 0) {
                progressLayout.setVisibility(View.GONE);
                waitTipsText.setVisibility(View.VISIBLE);
                waitTipsText.setText(getString(R.string.task_tip, taskCount));
            } else {
                progressLayout.setVisibility(View.VISIBLE);
                waitTipsText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCancelled(Audio audio) {
    }

    @Override
    public boolean onPreCreate(Bundle bundle) {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults when extras are absent: type 1, no fades, volume 1, playMode 0, formatType
            // 2, bitrate 192000 and sample rate 44100.
            renderType = intent.getIntExtra("type", 1);
            audioSources = intent.getParcelableArrayListExtra("audioSourceList");
            fileName = intent.getStringExtra("fileName");
            fadeIn = intent.getFloatExtra("fadeIn", 0f);
            fadeOut = intent.getFloatExtra("fadeOut", 0f);
            volume = intent.getFloatExtra("volume", 1f);
            playMode = intent.getIntExtra("playMode", 0);
            intervalSeconds = intent.getFloatExtra("intervalTime", 0f);
            filePaths = intent.getStringArrayListExtra("filenames");
            volumes = intent.getFloatArrayExtra("volumes");
            formatType = intent.getIntExtra("formatType", 2);
            bitrate = intent.getIntExtra("bitrate", 192 * 1000);
            sampleRate = intent.getIntExtra("sampleRate", 44100);
        }
        return audioSources == null || super.onPreCreate(bundle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_render;
    }

    /**
     * Recreates the rows from the intent's data, then swaps in the manager's live Audio wherever a
     * pending task or the current task has the same path. The current task is checked last, so it
     * wins over a queued match. The pending set is read under the lock to keep it stable while
     * iterating.
     */
    private List<Audio> rebuildConvertList() {
        ArrayList<Audio> audios = new ArrayList<>();
        RenderTaskManager taskManager = RenderTaskManager.getInstance();
        Audio currentAudio = taskManager.getCurrentAudio();
        synchronized (taskManager.lock) {
            for (int i = 0; i < audioSources.size(); i++) {
                Audio audio = createAudio(filePaths.get(i), i);
                for (Audio queued : taskManager.pendingTasks.keySet()) {
                    if (queued.data != null && queued.data.equals(audio.data)) {
                        audio = queued;
                    }
                }
                if (currentAudio != null && currentAudio.data != null && currentAudio.data.equals(audio.data)) {
                    audio = currentAudio;
                }
                audios.add(audio);
            }
        }
        return audios;
    }


    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public AudioMergerSeekBar progressBar;
        public TextView progressTextView;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            ImageView imageView = itemView.findViewById(R.id.item_image);
            titleView = itemView.findViewById(R.id.title_view);
            progressBar = itemView.findViewById(R.id.progress);
            progressTextView = itemView.findViewById(R.id.progress_tv);
        }
    }

    public class AudioAdapter extends RecyclerView.Adapter {
        public List<Audio> audioList;


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ProgressViewHolder holder = (ProgressViewHolder) viewHolder;
            Audio audio = audioList.get(i);
            holder.titleView.setText(audio.title);
            // The row's bar and text read progressArray at the same position as the row.
            holder.progressBar.setRectData(progressArray[i]);
            holder.progressTextView.setText(progressArray[i] + "%");
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ProgressViewHolder(getLayoutInflater().inflate(R.layout.activity_audio_render_item, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return AndroidUtils.sizeOf(audioList);
        }
    }
}
