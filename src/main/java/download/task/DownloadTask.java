/*
 * A runnable for one URL's download, run on a network executor. run posts a NotifyStartTask,
 * executes the step chain, and then posts a NotifyEndTask with the step's result. Progress
 * reported by the step is posted to the main looper and fanned out to every tag state under the
 * queue lock.
 */
package download.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import app.base.CancelToken;
import app.base.Logger;
import download.DownloadEngine;

import java.util.Map;

/**
 * 下载任务
 */
public final class DownloadTask implements Runnable, ProgressListener {

    public final DownloadEngine engine;
    /**
     * Passed into the step. DownloadTaskQueue.cancel cancels it, and obtainTask replaces any task
     * whose token is cancelled.
     */
    public final CancelToken result;
    public final DownloadRequest request;
    public final DownloadStep step;
    public final Handler handler;

    /**
     * Set by DownloadTaskQueue.start before the first execute, so a task shared by several tags
     * runs only once.
     */
    public boolean started;

    public DownloadTask(DownloadEngine pool, DownloadRequest req) {
        engine = pool;
        result = new CancelToken();
        this.request =req;
        this.handler = new Handler(Looper.getMainLooper());
        String tag =req. tag;
        // A request without a tag skips the version check entirely.
        if (tag ==null){
            this.step =new BasicDownloadTask();
        }else {
            //带条件检测的chain
            this.step = new ConditionalStep(new BasicDownloadTask(), req.tagCode,tag);
        }
    }

    @Override
    public void run() {
        //告知任务正式开始
        String url =request.url;
        handler.post(new NotifyStartTask(this,url));
        int result = step.execute(request,this.result,this);
        if (Logger.enabled) {
            Log.e("DownloadTask", "onDownloadEnd url:" + request.url + " result :" + result);
        }

        //通知任务结束
        url =request.url;
        handler.post(new NotifyEndTask(this,url, result));
    }

    @Override
    public String toString() {
        return "DownloadTask{" +
                "mDownloadUrl=" + request.url +
                '}';
    }

    @Override
    public void onProgress(final String url, final long total, final long downloaded) {
        // Posted so that tag states are touched on the same handler thread and under the same lock
        // as NotifyStartTask and NotifyEndTask use.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                final DownloadTaskQueue dispatch =(DownloadTaskQueue) DownloadTask.this.engine;
                synchronized (dispatch.lock) {
                    for (Map.Entry<String, DownloadTagState> stateEntry : dispatch.tagStates.entrySet()) {
                        DownloadTagState state = stateEntry.getValue();
                        // Every tag state sees every URL's progress and ignores URLs it does not
                        // hold; the two counts are forwarded in the order they arrive.
                        state.onProgress(url,total,downloaded);
                    }
                }
            }
        });
    }
}
