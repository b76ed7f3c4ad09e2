/*
 * Turns a CutParams description into a saved audio file and a library entry. cut moves all the
 * work to the IO executor. There, createAudio derives the target path and metadata, buildSegments
 * turns the mode and markers into frame ranges with their decoders, and SoundFile.writeSegments
 * copies those ranges into the stream. The storage strategy chosen by API level supplies the path
 * and records the outcome. On success the audio is inserted and the list refreshed, and the
 * activity hears the result on the main thread.
 */
package app.kit.ringtone.model.manager;

import android.content.Context;
import android.os.Build;

import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.entity.Audio;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.audio.dao.AudioInsertDao;
import app.audio.parser.Segment;
import app.audio.parser.SoundFile;
import app.base.FileUtils;
import app.base.MainHandler;
import app.base.ToastUtils;
import app.kit.ringtone.model.sound.SoundRange;
import app.media.audio.parser.SplitRange;
import app.privacy.AndroidUtils;
import app.ringtone.player.AudioList;
import app.ui.browser.storage.LegacyStorageStrategy;
import app.ui.browser.storage.ScopedStorageStrategy;
import app.ui.browser.storage.StorageStrategy;
import d.f.b.thread.AppConfig;
import music.mixer.audio.effect.dj.mixer.R;

/**
 * Saves a cut without re-encoding: the kept pieces of the source (mode 1 the selection, mode 2
 * what lies before and after it, mode 3 the whole file split at the right marker with the inserted
 * sounds in between) are copied frame by frame into the cut directory, under the source's own
 * extension. The result is added to the output list and handed to the cutter.
 */
public class CutDispatcher {
    private static CutDispatcher instance;

    /**
     * start and end are the selection markers and duration is the source length, all in one unit,
     * since createAudio subtracts them from each other.
     */
    public static class CutParams {
        public List<SoundRange> insertedSounds;
        public SoundFile soundFile;
        public int duration;
        public int start;
        public int end;
        public int mode;
        public String fileName;
        public int audioType;
    }

    public static CutDispatcher getInstance() {
        if (instance == null) {
            synchronized (CutDispatcher.class) {
                if (instance == null) {
                    instance = new CutDispatcher();
                }
            }
        }
        return instance;
    }

    public void cut(final AudioTrimActivity activity, final CutParams params) {
        // The application context serves the storage calls and the failure toast.
        final Context context = activity.getApplicationContext();
        AppConfig.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Audio audio = createAudio(params);
                // API 30 and later use the scoped strategy, and older versions the legacy one.
                // Both strategies are built around the same Audio.
                StorageStrategy storage = Build.VERSION.SDK_INT >= 30 ? new ScopedStorageStrategy(audio) : new LegacyStorageStrategy(audio);
                boolean success = false;
                OutputStream output = null;
                try {
                    // Any failure, from path creation to the last segment, leaves success false.
                    // The stream is still closed in finally.
                    String path = storage.createPath(context);
                    output = new BufferedOutputStream(new FileOutputStream(path));
                    params.soundFile.writeSegments(output, path, buildSegments(params));
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AndroidUtils.closeQuietly(output);
                }
                // Runs on both outcomes, so the strategy is told of a failed write as well.
                storage.updateStatus(context, storage, success);
                if (success) {
                    // Only a file that was fully written reaches the database and the audio list.
                    AudioInsertDao.getInstance().insertAll(Arrays.asList(audio));
                    AudioList.getInstance().refresh();
                }
                // An effectively final copy is needed, because success is reassigned and the
                // anonymous Runnable can only capture effectively final locals.
                final boolean saved = success;
                MainHandler.getInstance().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) {
                            activity.onAudioSaved(audio, params.mode);
                        } else {
                            ToastUtils.showToast(context, R.string.convert_fail);
                        }
                    }
                });
            }
        });
    }

    public static List<Segment> buildSegments(CutParams params) {
        SoundFile soundFile = params.soundFile;
        List<SplitRange> ranges;
        List<SoundFile> sources = new ArrayList<>();
        if (params.mode == 3) {
            List<SplitRange> inserted = new ArrayList<>();
            for (SoundRange sound : params.insertedSounds) {
                SplitRange range = new SplitRange();
                range.start = sound.start;
                // Frame offsets come from the inserted sound's own SoundFile, not from the
                // source's.
                range.startOffset = sound.soundFile.msToFrame(sound.start);
                range.duration = sound.length;
                range.durationOffset = sound.soundFile.msToFrame(sound.length);
                inserted.add(range);
                sources.add(sound.soundFile);
            }
            // Mode 3 ignores params.start; the source is split at params.end.
            ranges = AndroidUtils.buildRangesWithInsert(soundFile, params.duration, params.end, inserted);
        } else {
            // Modes 1 and 2 share one call, and the last flag is true only for mode 1.
            ranges = AndroidUtils.buildSplitRanges(soundFile, params.duration, params.start, params.end, params.mode == 1);
        }
        List<Segment> segments = new ArrayList<>();
        // Example with two inserted sounds: i 0, the head, and i 3, the tail, get a null decoder,
        // while i 1 and i 2 get the first and second inserted SoundFile. In modes 1 and 2 every
        // decoder is null.
        for (int i = 0; i < ranges.size(); i++) {
            SplitRange range = ranges.get(i);
            Segment segment = new Segment();
            // In mode 3 the inserted ranges sit between the head and the tail.
            segment.decoder = params.mode == 3 && i > 0 && i <= sources.size() ? sources.get(i - 1) : null;
            segment.startFrame = range.startOffset;
            // Example: startOffset 4410 and durationOffset 44100 give endFrame 48510.
            segment.endFrame = range.startOffset + range.durationOffset;
            segments.add(segment);
        }
        return segments;
    }

    public static Audio createAudio(CutParams params) {
        String sourcePath = params.soundFile.getPath();
        String extension = FileUtils.getFileExtension(sourcePath, false);
        // The new file reuses the source's extension, since nothing is re-encoded. Its path is the
        // cut directory, then fileName, then that extension.
        String path = AndroidUtils.getCutDirectory() + params.fileName + FileUtils.getFileExtension(sourcePath, true);
        int duration;
        // Example with start 2000, end 5000 and duration 10000: mode 1 gives 3000, and mode 2
        // gives 10000 - 3000 = 7000.
        if (params.mode == 1) {
            duration = params.end - params.start;
        } else if (params.mode == 2) {
            duration = params.duration - (params.end - params.start);
        } else {
            // Any mode other than 1 and 2 lands here. Inserted lengths of 1500 and 500 added to
            // 10000 give 12000.
            duration = params.duration;
            for (SoundRange sound : params.insertedSounds) {
                duration += sound.length;
            }
        }
        Audio audio = new Audio();
        // -1 marks an entry with no MediaStore row yet, so AudioItem.getUri returns null for it.
        audio.id = -1;
        audio.title = params.fileName;
        audio.data = path;
        // size stays 0; the written file's length is not read here.
        audio.size = 0;
        audio.duration = duration;
        audio.spell = AndroidUtils.toPinyinUpperCase(audio.title);
        audio.extension = extension;
        audio.folder = new File(path).getParent();
        audio.album = "RingtoneMaker";
        audio.artist = "RingtoneMaker";
        audio.quality = 1;
        audio.audioType = params.audioType;
        audio.state = 0;
        // Epoch milliseconds at the moment the entry is built.
        audio.lastModified = System.currentTimeMillis();
        return audio;
    }
}
