/*
 * Runs render tasks one at a time and fans their events out to registered listeners and the render
 * service's notification. A task's processor callbacks arrive here through the RenderListener
 * methods. A finished, failed or cancelled task calls finishCurrent(), which clears current and
 * posts startNext() to the main thread to execute the oldest queued task. The queue and the
 * current task are shared state guarded by lock.
 */
package app.ringtone.render.task;

import android.app.Application;

import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.RenderNotifyData;
import com.prisario.ringtone.service.RenderService;

import app.base.AppContext;
import app.base.MainHandler;
import d.f.b.thread.AppConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import music.mixer.audio.effect.dj.mixer.R;

public final class RenderTaskManager implements RenderListener {
    /**
     * Lazily set by getInstance(), and the tasks' default constructors pass this shared instance
     * as their listener.
     */
    public static RenderTaskManager instance;
    /**
     * Guards current and the queue in finishCurrent, startNext's posted call, getPendingCount and
     * getCurrentAudio.
     */
    public final Object lock = new Object();
    /**
     * Queued tasks are keyed by their Audio, and LinkedHashMap keeps insertion order so startNext
     * takes the oldest first. An equal Audio key would replace an earlier entry.
     */
    public LinkedHashMap<Audio, RenderTask> pendingTasks = new LinkedHashMap<>();
    public List<RenderTaskListener> listeners = new ArrayList<>();
    public RenderTask current;

    @Override
    public void notifyPrepared(final Audio audio) {
        // Every notify method re-posts itself to the main handler when called off the main thread,
        // so listeners and notification updates only run on the main thread.
        if (AppConfig.isMainThread()) {
            for (RenderTaskListener listener : listeners) {
                listener.onPrepared(audio);
            }
            // Preparing shows the progress notification at 0%.
            updateNotification(0, 0, audio);
        } else {
            MainHandler.getInstance().handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyPrepared(audio);
                }
            });
        }
    }

    @Override
    public void notifyProgress(final Audio audio, final int progress) {
        if (AppConfig.isMainThread()) {
            for (RenderTaskListener listener : listeners) {
                listener.onProgress(audio, progress);
            }
            updateNotification(0, progress, audio);
        } else {
            MainHandler.getInstance().handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyProgress(audio, progress);
                }
            });
        }
    }

    @Override
    public void notifyCancelled(final Audio audio) {
        if (AppConfig.isMainThread()) {
            for (RenderTaskListener listener : listeners) {
                listener.onCancelled(audio);
            }
            // Cancel and error close the notification at once, whatever is still queued.
            RenderService.sendAction(AppContext.get().application, "ACTION_COMPlETE_NOTIFICATION", null);
        } else {
            MainHandler.getInstance().handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyCancelled(audio);
                }
            });
        }
    }

    @Override
    public void notifyError(final Audio audio, final int errorCode) {
        if (AppConfig.isMainThread()) {
            for (RenderTaskListener listener : listeners) {
                listener.onError(audio, errorCode);
            }
            RenderService.sendAction(AppContext.get().application, "ACTION_COMPlETE_NOTIFICATION", null);
        } else {
            MainHandler.getInstance().handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyError(audio, errorCode);
                }
            });
        }
    }

    @Override
    public void notifyComplete(final Audio audio) {
        if (AppConfig.isMainThread()) {
            for (RenderTaskListener listener : listeners) {
                listener.onCompleted(audio);
            }
            // After a success the notification is closed only when nothing is queued, so it stays
            // up for the next task.
            if (pendingTasks.size() == 0) {
                RenderService.sendAction(AppContext.get().application, "ACTION_COMPlETE_NOTIFICATION", null);
            }
        } else {
            MainHandler.getInstance().handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyComplete(audio);
                }
            });
        }
    }

    @Override
    public void finishCurrent() {
        // current is cleared at once, but the next task starts in a later main-thread message,
        // after callbacks already posted to that handler.
        synchronized (lock) {
            current = null;
            MainHandler.getInstance().handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        startNext();
                    }
                }
            });
        }
    }


    public static RenderTaskManager getInstance() {
        if (instance == null) {
            synchronized (RenderTaskManager.class) {
                if (instance == null) {
                    instance = new RenderTaskManager();
                }
            }
        }
        return instance;
    }


    public int getPendingCount() {
        synchronized (lock) {
            return pendingTasks.size();
        }
    }

    public Audio getCurrentAudio() {
        synchronized (lock) {
            if (null == current) {
                // Never returns null, because with no running task a default Audio with ringType 0
                // is returned instead.
                Audio audio = Audio.createDefault();
                audio.ringType = 0;
                return audio;
            }
            return current.getAudio();
        }
    }

    public final void startNext() {
        // Does nothing while a task runs or the queue is empty, and the caller holds lock. Only
        // execute() is called, so the queued task needs its outputPath from an earlier start().
        if (current == null && !pendingTasks.isEmpty()) {
            Iterator<Map.Entry<Audio, RenderTask>> iterator = pendingTasks.entrySet().iterator();
            Map.Entry<Audio, RenderTask> entry = iterator.next();
            iterator.remove();
            current = entry.getValue();
            current.execute();
        }
    }

    public final void updateNotification(int type, int progress, Audio audio) {
        Application application = AppContext.get().application;
        // No update is sent unless the application exists and the render service is running.
        if (application == null) {
            return;
        }
        if (!RenderService.isRunning) {
            return;
        }
        // type 0 shows the progress, 1 success, 2 and 3 failure
        String status = "";
        // For example, type 0 with progress 45 gives the progress text followed by " 45%", and any
        // type outside 0 to 3 leaves status empty.
        if (type == 0) {
            status = application.getString(R.string.convert_progress) + " " + progress + "%";
        } else if (type == 1) {
            status = application.getString(R.string.convert_success);
        } else if (type == 2 || type == 3) {
            status = application.getString(R.string.convert_fail);
        }
        RenderService.sendAction(AppContext.get().application, "ACTION_UPDATE_NOTIFICATION",
                new RenderNotifyData(status, audio.getDisplayName(), progress, audio.quality));
    }

    public interface RenderTaskListener {

        void onCompleted(Audio audio);

        void onError(Audio audio, int errorCode);

        void onCancelled(Audio audio);

        void onProgress(Audio audio, int progress);

        void onPrepared(Audio audio);
    }
}
