/*
 * Makes a list of Audio items playable by MediaPlayer, converting any whose path ends in "wma" or
 * fails to prepare into a 44100 Hz WAV in a Transcode temp directory. start runs transcodeList on
 * the IO executor, and every listener callback is posted to MainHandler's handler. A converted
 * item keeps its old path in uri, and data points to the WAV. Cancellation is a flag checked
 * between steps; it ends the run with onCancelled instead of onFinished.
 */
package app.ringtone.player;

import android.media.MediaPlayer;

import com.prisario.ringtone.entity.Audio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.audio.convert.CancelException;
import app.audio.convert.ConvertListener;
import app.audio.convert.ConvertTask;
import app.audio.convert.ResampleConfig;
import app.base.FileUtils;
import app.base.MainHandler;
import d.f.b.thread.AppConfig;
import app.privacy.AndroidUtils;

public class TranscodeTask implements ConvertListener {

    public List<TranscodeListener> listeners = new ArrayList<>();
    /**
     * Set by start and cleared when the background run ends, so only one run happens at a time.
     */
    public AtomicBoolean running = new AtomicBoolean(false);
    public boolean cancelled;

    public void start(List<Audio> audios, boolean continueOnFailure) {
        // An empty list does nothing, not even onFinished.
        if (audios.isEmpty()) return;
        if (running.getAndSet(true)) return;
        cancelled = false;
        AppConfig.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    transcodeList(TranscodeTask.this, audios, continueOnFailure);
                } catch (Exception e) {
                    // Any exception ends the run: with the flag set it reports onCancelled,
                    // otherwise onItemFailed with a null item.
                    if (cancelled) {
                        MainHandler.getInstance().handler.post(new CancelNotifier(TranscodeTask.this));
                    } else
                        notifyFailed(null);
                }
                running.set(false);
            }
        });
    }

    /**
     * Works on copy() of each input; those copies are changed and delivered to onFinished.
     */
    public static void transcodeList(TranscodeTask manager, List<Audio> audios, boolean continueOnFailure) {
        List<Audio> audioList = new ArrayList<>(audios.size());
        for (Audio audio : audios) {
            audioList.add(audio.copy());
        }
        // One MediaPlayer serves every playability check and is released in the finally block.
        MediaPlayer player = new MediaPlayer();
        try {
            for (Audio item : audioList) {
                // The thrown exception reaches start, which reports onCancelled.
                if (manager.cancelled) throw new IllegalStateException();
                FileUtils.getFileExtension(item.data, false);
                if (item.data.endsWith("wma") || !manager.canPlay(player, item.data, item)) {
                    if (manager.cancelled) throw new IllegalStateException();
                    String output = getTranscodePath(item);
                    File file = new File(output);
                    // A WAV left by an earlier run is reused if it exists and prepares; otherwise
                    // the item is converted into it.
                    if (!file.exists() || !manager.canPlay(player, file.getAbsolutePath(), item)) {
                        if (manager.cancelled) throw new IllegalStateException();
                        try {
                            MainHandler.getInstance().handler.post(new ItemStartNotifier(manager, item));
                            new ConvertTask().convert(item, file, new ResampleConfig(44100, -1), manager);
                            item.uri = item.data;
                            item.data = file.getAbsolutePath();
                        } catch (CancelException e) {
                            // A CancelException without the flag counts as a failure of this item.
                            // When continueOnFailure is false, a null failure follows and the loop
                            // stops; onFinished is still posted with the whole list.
                            if (manager.cancelled) {
                                throw e;
                            } else {
                                manager.notifyFailed(item);
                                if (!continueOnFailure) {
                                    manager.notifyFailed(null);
                                    break;
                                } else {
                                    continue;
                                }
                            }
                        }
                    } else {
                        item.uri = item.data;
                        item.data = file.getAbsolutePath();
                    }
                }
            }
            MainHandler.getInstance().handler.post(new FinishNotifier(manager, audioList));
        } finally {
            try {
                player.reset();
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The same source path always maps to the same WAV name, and the directory is created when it
     * is missing.
     */
    public static String getTranscodePath(Audio audio) {
        String md5 = AndroidUtils.md5(audio.data);
        String dir = AndroidUtils.getTempDirectory() + "Transcode/";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir + md5 + ".wav";
    }

    @Override
    public void onProgress(final Object source, final int progress) {
        Audio item = (Audio) source;
        MainHandler.getInstance().handler.post(new ItemProgressNotifier(this, item, progress));
    }

    /**
     * The duration is stored into audio, and the player is reset in both outcomes so it can take
     * the next data source.
     */
    public final boolean canPlay(MediaPlayer player, String path, Audio audio) {
        boolean prepared = false;
        try {
            player.setDataSource(path);
            player.prepare();
            audio.duration = player.getDuration();
            player.reset();
            prepared = true;
        } catch (Exception e) {
            player.reset();
        }
        return prepared;
    }

    /**
     * A null item stands for the failure of the whole run.
     */
    public void notifyFailed(final Audio item) {
        MainHandler.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                for (TranscodeListener l : listeners) {
                    l.onItemFailed(TranscodeTask.this, item);
                }
            }
        });
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public interface TranscodeListener {
        void onItemStart(TranscodeTask task, Audio audio);

        void onItemProgress(TranscodeTask task, Audio item, int progress);

        void onItemFailed(TranscodeTask task, Audio item);

        void onFinished(TranscodeTask task, List<Audio> audios);

        void onCancelled(TranscodeTask task);
    }
}
