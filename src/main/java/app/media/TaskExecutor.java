/*
 * Singleton that runs CancelSignal batches on a fixed pool of ten threads, created on the first
 * execute call. It also holds shared UI resources: the default progress drawable, colors and an
 * optional custom dialog background. Its constructor opens the "my_preference" shared preferences
 * into PreferenceHolder, which BaseAccessChecker.execute reads, so it must be built before those
 * checks run.
 */
package app.media;

import android.graphics.drawable.Drawable;

import app.base.AppContext;
import app.storage.op.CancelSignal;
import app.storage.util.PreferenceHolder;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import music.mixer.audio.effect.dj.mixer.R;

public class TaskExecutor {
    public static TaskExecutor instance;
    public Executor executor;

    public int colorBlack = 0xFF000000;
    public int colorGray = 0xFF666666;
    public int colorBlue = 0xFF007AFF;

    public Drawable defaultProgressDrawable;
    public Drawable customDrawable;

    public TaskExecutor() {
        defaultProgressDrawable = AppContext.getInstance().context.getResources().getDrawable(R.drawable.libfile_progress_drawable);
        PreferenceHolder preferenceHolder = PreferenceHolder.getInstance();
        // Mode 0 is Context.MODE_PRIVATE. The preferences and editor are assigned in one
        // expression, so both refer to the same file.
        preferenceHolder.editor = (preferenceHolder.preferences = AppContext.getInstance().context.getSharedPreferences("my_preference", 0)).edit();
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(CancelSignal runnable) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(10);
        }
        executor.execute(runnable);
    }

    public Drawable getDialogBackground() {
        // A custom drawable, once set, takes precedence; otherwise the default background is
        // loaded anew on each call.
        return customDrawable == null ? AppContext.getInstance().context.getResources().getDrawable(R.drawable.libfile_dialog_background) : customDrawable;
    }
}
