/*
 * Records from the microphone with at most one EncodingRecordTask thread at a time. It turns the
 * task's callbacks into messages for the main-thread handler inherited from RecordController.
 * start, stop and cancel repost themselves to the main thread when called elsewhere, so recordTask
 * and recording are changed only there. stop and cancel set a flag on the task, wake it if paused,
 * send a state message and drop the reference, and the thread then finishes on its own. Progress
 * messages are limited to one for each whole second.
 */
package app.audio.mixer.stream.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;
import android.widget.Toast;

import app.base.AppContext;
import app.base.ToastUtils;
import d.f.b.thread.AppConfig;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * 麦克风录制器
 */

public class MicRecorder extends RecordController implements RecordCallback {

    public EncodingRecordTask recordTask;
    public boolean recording;

    @Override
    public void onFinished(String path, int duration) {
        // Message 4 carries the duration in arg1 and the path, or null, in obj.
        Message.obtain(mainHandler, 4, duration, 0, path).sendToTarget();
    }

    @Override
    public void onError(Exception error) {
        // onError is usually called from the worker thread, so the state reset is reposted to the
        // main thread.
        if (AppConfig.isMainThread()) {
            recording = false;
            recordTask = null;
            Context context = AppContext.getInstance().context;
            if (context != null) {
                ToastUtils.show(context, Toast.LENGTH_SHORT, context.getResources().getString(R.string.failed));
            }
            // A finish with a null path so listeners still see the session end.
            Message.obtain(mainHandler, 4, 0, 0, null).sendToTarget();
        } else {
            mainHandler.post(() -> MicRecorder.this.onError(error));
        }
    }

    @Override
    public void cancel() {
        if (AppConfig.isMainThread()) {
            if (recordTask != null) {
                recording = false;
                recordTask.aborted = true;
                // A paused worker is blocked in wait and would never see the aborted flag without
                // this wake-up.
                if (recordTask.paused) {
                    recordTask.resume();
                }
                notifyStateChanged(false);
                recordTask = null;
            }
        } else {
            mainHandler.post(MicRecorder.this::cancel);
        }
    }

    @Override
    public void onProgress(int millis) {
        elapsedMillis = millis;
        long seconds = (millis / 1000);
        // Example: progress at 2500 ms gives 2 seconds; a message goes out only when this
        // whole-second value changes.
        if (durationSeconds != seconds) {
            durationSeconds = seconds;
            // millis is boxed as an Integer in obj, which the handler casts back to int.
            Message.obtain(mainHandler, 3, millis).sendToTarget();
        }
    }

    @Override
    public void onStart() {
        // Clears progress messages still queued from an earlier run before announcing the start;
        // the state message of this run is already queued and stays.
        mainHandler.removeMessages(3);
        Message.obtain(mainHandler, 1).sendToTarget();
    }

    @Override
    public void stop() {
        if (AppConfig.isMainThread()) {
            if (recordTask != null) {
                recording = false;
                recordTask.stopRequested = true;
                if (recordTask.paused) {
                    recordTask.resume();
                }
                notifyStateChanged(false);
                recordTask = null;
            }
        } else {
            mainHandler.post(MicRecorder.this::stop);
        }
    }

    @Override
    public void start(String output) {
        if (AppConfig.isMainThread()) {
            this.outputName = output;
            // If a task already exists, it is reused, and this call only resumes it.
            if (recordTask == null) {
                elapsedMillis = 0;
                durationSeconds = 0;
                recordTask = new EncodingRecordTask(this);
                // A gain of exactly 1.0 makes the capture loop skip sample scaling.
                recordTask.volumeGain = 1.0f;
                recordTask.callback = this;
                new Thread(recordTask).start();
            }
            recording = true;
            recordTask.resume();
            notifyStateChanged(true);
        } else {
            mainHandler.post(() -> MicRecorder.this.start(output));
        }
    }

    @Override
    public boolean isRecording() {
        // True from start until stop or cancel, whatever the recording flag says.
        return recordTask != null;
    }

    @SuppressLint({"MissingPermission"})
    public AudioRecord createAudioRecord(int bufferSize, int channelMask) {
        // The sample rate is fixed at 44100 to match the rate that EncodingRecordTask passes to
        // its encoder.
        return new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                channelMask, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }
}
