/*
 * Runs on the handler after a DownloadTask's step has returned. Under the queue lock it passes the
 * URL and result code to every tag state's startTask, which ends the matching states. It then
 * drops the URL's task and removes every state that reached state 3.
 */
package download.task;

import android.util.Log;
import app.base.Logger;
import download.DownloadEngine;

import java.util.Iterator;
import java.util.Map;

public class NotifyEndTask implements Runnable {
    public final DownloadTask task;
    public final String url;
    public final int code;

    public NotifyEndTask(DownloadTask contextTask, String url, int code) {
        this.task =contextTask;
        this.url=url;
        this.code=code;
    }

    @Override
    public void run() {
        DownloadEngine pool=task.engine;
        String url =this.url;
        int code =this.code;
        final DownloadTaskQueue dispatch =(DownloadTaskQueue) pool;
        synchronized (dispatch.lock) {
            for (Map.Entry<String,DownloadTagState> stateEntry: dispatch.tagStates.entrySet()) {
                DownloadTagState state=stateEntry.getValue();
                state.startTask(url,code);
            }
            //移除已结束的URL任务
            dispatch.tasks.remove(url);

            //清理已经完成的tag
            Iterator<Map.Entry<String, DownloadTagState>> iterator = dispatch.tagStates.entrySet().iterator();
            while (iterator.hasNext()) {
                DownloadTagState state = iterator.next().getValue();
                //状态3表示已结束
                boolean finished = state.state == 3;
                if (finished) {
                    iterator.remove();
                }
            }
            if (Logger.enabled){
                Log.e("DownloadEngine", "onDownloadEnd mDownloadTaskCache剩余:" + dispatch.tasks.size());
                Log.e("DownloadEngine", "onDownloadEnd mDownloadTagStateCache剩余:" + dispatch.tagStates.size());
            }
        }

    }
}
