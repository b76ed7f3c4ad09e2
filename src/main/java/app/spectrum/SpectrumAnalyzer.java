package app.spectrum;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.data.AudioItem;
import d.f.b.thread.AppConfig;

/**
 * Runs one analysis at a time. Results are delivered on the main thread because handler is bound
 * to the main looper.
 */
public class SpectrumAnalyzer implements AnalysisCallback, Handler.Callback {
    public final Handler handler;
    public AnalysisTask currentTask;
    public final SpectrumData result;
    public AnalysisView view;

    public SpectrumAnalyzer(int capacity) {
        result = new SpectrumData(capacity);
        handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Cancelling the token makes handleMessage drop any messages still queued from that task.
     */
    public void cancel() {
        if (currentTask != null) {
            currentTask.token.cancel();
            currentTask = null;
        }
        result.levels = null;
        result.loudness = 0f;
    }

    /**
     * Returns true when a new task was queued. Returns false when the item matches the current
     * task, in which case its bpm and original bpm are copied instead.
     */
    public final boolean start(AudioItem item, float interval, int divisions) {
        AnalysisTask task = new SpectrumTask(item, interval, divisions, handler);
        // if this request is the same as the last one, reuse the last result.
        if (!task.equals(currentTask)) {
            // cancel last task if possible
            if (currentTask != null) {
                currentTask.token.cancel();
            }
            result.levels = null;
            result.loudness = 0f;
            currentTask = task;
            AppConfig.getIoExecutor().execute(currentTask);
            return true;
        } else {
            AudioItem last = currentTask.item;
            item.bpm = last.bpm;
            item.originalBpm = last.originalBpm;
            return false;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (view != null) {
            AnalysisMessage amsg = (AnalysisMessage) msg.obj;
            if (!amsg.token.isCancelled()) {
                result.levels = amsg.levels;
                result.loudness = amsg.loudness;
                ((MainActivity) view).applySamplerResult(result);
            }
        }
        return true;
    }
}
