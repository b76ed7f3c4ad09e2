/*
 * Base class for recorders. It owns a main-looper Handler that delivers recorder events to the
 * registered RecordListeners, so listeners run on the main thread. Message 1 means started, 2 is a
 * state change with a Boolean in obj, 3 is progress with Integer milliseconds, and 4 is a finish
 * with the duration in arg1 and an optional path in obj. When a finish carries a path, it also
 * queues an export of that file on the IO executor. Subclasses implement start, stop and cancel,
 * and call notifyStateChanged.
 */
package app.audio.mixer.stream.record;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.audio.device.DeviceUtils;
import app.audio.mixer.library.EncodeListener;
import app.core.mix.library.MusicLibrary;
import audio.export.AudioExporter;
import audio.export.CopyExporter;
import audio.export.ExportTask;
import audio.export.MediaStoreExporter;
import app.base.Logger;
import app.util.AppUtils;
import d.f.b.thread.AppConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class RecordController implements Handler.Callback {
    /**
     * Passes itself as the callback, so handleMessage receives each message on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper(), this);
    public int elapsedMillis;
    public long durationSeconds;
    public final List<RecordListener> listeners = new ArrayList<>();
    /**
     * Folder name used to build the export destination and passed to the projection service.
     */
    public String outputName;

    public int getSourceType() {
        return 0;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                for (RecordListener listener : listeners) {
                    listener.onStarted();
                }
                break;
            case 2: {
                // Unboxes the Boolean that notifyStateChanged put in obj.
                boolean isRecording = (boolean) msg.obj;
                for (RecordListener listener : listeners) {
                    listener.onStateChanged(isRecording);
                }
                break;
            }
            case 3: {
                for (RecordListener listener : listeners) {
                    listener.onProgress((int) msg.obj);
                }
                break;
            }
            case 4: {
                int duration = msg.arg1;
                String outputPath = null;
                // A null path, from a cancel or an error, skips the export, but listeners are
                // still told about the finish.
                if (msg.obj instanceof String) {
                    outputPath = (String) msg.obj;
                    MusicLibrary library = MusicLibrary.getInstance();
                    String folderName = RecordController.this.outputName;
                    long durationMillis = duration;
                    if (Logger.enabled) {
                        Log.e("AudioDataManager", "onRecordFinished outputPath:" + outputPath + " duration:" + durationMillis);
                    }
                    // DeviceUtils.useMediaStore decides which exporter is used.
                    AudioExporter exporter = DeviceUtils.useMediaStore() ? new MediaStoreExporter() : new CopyExporter();
                    String folderPath = AppUtils.getDjMusicPath(folderName);
                    EncodeListener exportListener = new EncodeListener(library, durationMillis);
                    // The export runs on the IO executor, so file copying stays off the main
                    // thread.
                    AppConfig.getIoExecutor().execute(new ExportTask(exporter, outputPath, (int) durationMillis, folderPath, exportListener));
                }
                for (RecordListener listener : listeners) {
                    listener.onFinished(outputPath, duration);
                }
                break;
            }
            default:
                // Returning false lets the Handler pass unknown messages to its own handleMessage.
                return false;
        }
        return true;
    }

    public abstract boolean isRecording();

    public abstract void start(String output);

    public abstract void stop();

    public abstract void cancel();

    public void notifyStateChanged(boolean isRecording) {
        // Drops queued progress so no stale progress arrives after the new state.
        mainHandler.removeMessages(3);
        Message.obtain(mainHandler, 2, isRecording).sendToTarget();
    }

    public interface RecordListener {
        void onStarted();

        void onProgress(int millis);

        void onStateChanged(boolean isRecording);

        void onFinished(String outputPath, int duration);
    }
}
