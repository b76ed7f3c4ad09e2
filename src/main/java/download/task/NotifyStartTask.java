/*
 * Posted by DownloadTask.run before the step executes. Under the queue lock it hands the URL to
 * each tag state's onFail, which marks matching tags as started and fires their onStart callbacks.
 */
package download.task;

import download.DownloadEngine;

import java.util.Map;

public class NotifyStartTask implements Runnable {
    public final DownloadTask task;
    public final String url;

    public NotifyStartTask(DownloadTask task, String url) {
        this.task =task;
        this.url=url;
    }

    @Override
    public void run() {
        DownloadEngine pool=task.engine;
        String url =this.url;
        final DownloadTaskQueue dispatch =(DownloadTaskQueue) pool;
        synchronized (dispatch.lock) {
            for (Map.Entry<String, DownloadTagState> stateEntry : dispatch.tagStates.entrySet()) {
                DownloadTagState state = stateEntry.getValue();
                state.onFail(url);
            }
        }
    }
}
