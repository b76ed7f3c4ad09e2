/*
 * Singleton that runs edit tasks off the main thread. A task turns itself into CutDispatcher
 * parameters, and CutDispatcher.buildSegments makes them into segments. The SoundFile writes those
 * segments to a new file in the cache. The file, or null on failure, goes to
 * AudioTrimActivity.onEditApplied on the main thread.
 */
package app.ui.browser;

import com.prisario.ringtone.activity.AudioTrimActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.audio.parser.SoundFile;
import app.base.FileUtils;
import app.base.MainHandler;
import app.kit.ringtone.model.manager.CutDispatcher;
import app.kit.ringtone.model.sound.SoundRange;
import app.privacy.AndroidUtils;
import d.f.b.thread.AppConfig;

/**
 * Runs the cutter's edit commands in the background. Each writes the edited sound, frame by
 * frame, to a work file in the cache (cut: without the range; paste: with the clips inserted at
 * the position) and hands that file to the cutter, which continues editing it.
 */
public class TaskManager {
    private static TaskManager instance;

    /**
     * soundFile must be set before execute, because both the parameters and the output file's
     * extension read it.
     */
    public static abstract class EditTask {
        public SoundFile soundFile;
        public int sampleRate;
        public String fileName;

        public abstract CutDispatcher.CutParams toParams();
    }

    public static class CutTask extends EditTask {
        public int startPosition;
        public int endPosition;

        @Override
        public CutDispatcher.CutParams toParams() {
            CutDispatcher.CutParams params = new CutDispatcher.CutParams();
            params.soundFile = soundFile;
            params.duration = soundFile.getDuration();
            params.start = startPosition;
            params.end = endPosition;
            params.mode = 2;
            params.insertedSounds = new ArrayList<>();
            return params;
        }
    }

    public static class PasteTask extends EditTask {
        public List<SoundRange> clips;
        public int insertPosition;

        @Override
        public CutDispatcher.CutParams toParams() {
            CutDispatcher.CutParams params = new CutDispatcher.CutParams();
            params.soundFile = soundFile;
            params.duration = soundFile.getDuration();
            // Start and end are both the insert position, so nothing is removed; the clips list is
            // passed on as the same object.
            params.start = insertPosition;
            params.end = insertPosition;
            params.mode = 3;
            params.insertedSounds = clips;
            return params;
        }
    }

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    public void execute(final AudioTrimActivity activity, final EditTask task) {
        // The cache folder is named on the calling thread but created on the IO thread, where an
        // existing folder is fine.
        final File dir = new File(activity.getCacheDir(), "edit");
        AppConfig.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                dir.mkdirs();
                // The current time in the name keeps each edit's output a separate file, followed
                // by the source file's extension.
                File file = new File(dir, task.fileName + "_" + System.currentTimeMillis()
                        + FileUtils.getFileExtension(task.soundFile.getPath(), true));
                boolean success = false;
                OutputStream output = null;
                try {
                    output = new BufferedOutputStream(new FileOutputStream(file));
                    // toParams runs here on the worker, so the task's fields must not change after
                    // execute.
                    task.soundFile.writeSegments(output, file.getPath(), CutDispatcher.buildSegments(task.toParams()));
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed whether writing succeeded or not.
                    AndroidUtils.closeQuietly(output);
                }
                // Any exception leaves result null, which the activity receives instead of a file.
                final File result = success ? file : null;
                MainHandler.getInstance().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.onEditApplied(result);
                    }
                });
            }
        });
    }
}
