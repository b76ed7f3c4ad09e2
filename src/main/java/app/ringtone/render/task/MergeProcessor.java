/*
 * Drives one audio render and keeps its database row, the shared audio list and a RenderListener
 * in step with it. start() picks the output path and inserts the row with state 1. Subclasses then
 * run the processor in execute(), and its callbacks set state 2 when prepared and 0 when done.
 * Completion, cancel and error each unregister the task and call finishCurrent() so the listener
 * can move on.
 */
package app.ringtone.render.task;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.prisario.audio.AudioProcessor;
import com.prisario.ringtone.entity.Audio;

import app.audio.dao.AudioInsertDao;
import app.audio.dao.AudioUpdateDao;
import app.audio.dao.BaseDao;
import app.base.Logger;
import app.ringtone.player.AudioList;
import app.ui.browser.storage.LegacyStorageStrategy;
import app.ui.browser.storage.ScopedStorageStrategy;
import app.ui.browser.storage.StorageStrategy;

import java.util.Arrays;

public abstract class MergeProcessor<P extends AudioProcessor> implements RenderTask<P> {
    public Context context;
    public RenderListener dispatcher;
    public P processor;
    public Audio audio;
    public StorageStrategy storage;
    public String outputPath;

    public MergeProcessor(Context context, RenderListener dispatcher, P processor, Audio audio) {
        // The application context is kept because the task holds this context for the whole
        // render.
        this.context = context.getApplicationContext();
        this.dispatcher = dispatcher;
        this.processor = processor;
        this.audio = audio;
        // Registering here means the processor's callbacks reach this task from construction on,
        // and each terminal callback removes it again.
        this.processor.addOnStateListener(this);
        // API level 30 and above uses the scoped storage strategy, and older versions use the
        // legacy one.
        storage = Build.VERSION.SDK_INT >= 30 ? new ScopedStorageStrategy(audio) : new LegacyStorageStrategy(audio);
    }

    @Override
    public boolean start() {
        try {
            outputPath = storage.createPath(context);
            audio.state = 1;
            AudioInsertDao.getInstance().insertAll(Arrays.asList(audio));
            AudioList.getInstance().refresh();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in path creation, insert or refresh returns false, and outputPath may
            // then be unset or the row may already exist.
            return false;
        }
        return true;
    }

    @Override
    public void cancel() {
        processor.cancel();
    }

    @Override
    public Audio getAudio() {
        return audio;
    }

    @Override
    public void onPrepare(AudioProcessor processor) {
        audio.state = 2;
        AudioUpdateDao.getInstance().updateState(audio, 2);
        AudioList.getInstance().refresh();
        dispatcher.notifyPrepared(audio);
    }

    @Override
    public void onCompletion(AudioProcessor processor) {
        // Success passes the storage itself with true, while cancel, error and release pass null
        // with false.
        storage.updateStatus(context, storage, true);
        audio.state = 0;
        ContentValues values = new ContentValues();
        // read the duration of the finished file, -1 when it cannot be read
        int duration;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(audio.data);
            // A missing duration makes parseInt throw, so it lands in the catch like any other
            // read failure.
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            Logger.logException("getMediaFileDutation", e);
            duration = -1;
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Only a positive duration is stored, so a failed read (-1) or a zero leaves the old
        // duration in place.
        if (duration > 0) {
            audio.duration = duration;
            values.put("duration", duration);
        }
        values.put("state", 0);
        values.put("size", audio.size);
        BaseDao dao = AudioUpdateDao.getInstance();
        try {
            dao.openDatabase().update("audiotbl", values, "_id = ?", new String[]{String.valueOf(audio.id)});
        } catch (Exception e) {
            Logger.logException("BaseDao", e);
        } finally {
            // The dao is released even when the update throws.
            dao.release();
        }
        AudioList.getInstance().refresh();
        dispatcher.notifyComplete(audio);
        // The listener is removed before finishCurrent so this task gets no further processor
        // callbacks once the next one starts.
        this.processor.removeOnStateListener(this);
        dispatcher.finishCurrent();
    }

    @Override
    public void onUpdateProgress(AudioProcessor processor, int progress) {
        dispatcher.notifyProgress(audio, progress);
    }

    @Override
    public void onCancelled(AudioProcessor processor) {
        storage.updateStatus(context, null, false);
        dispatcher.notifyCancelled(audio);
        this.processor.removeOnStateListener(this);
        dispatcher.finishCurrent();
    }

    @Override
    public void release() {
        storage.updateStatus(context, null, false);
    }

    @Override
    public void onError(AudioProcessor processor, int errorCode) {
        storage.updateStatus(context, null, false);
        dispatcher.notifyError(audio, errorCode);
        this.processor.removeOnStateListener(this);
        dispatcher.finishCurrent();
    }
}
