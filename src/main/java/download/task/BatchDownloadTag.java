/*
 * Tracks one tag that covers several URLs. Progress events from any of its URLs add into a single
 * bytesDone/totalBytes pair, and the start is reported once. The tag ends on the first nonzero
 * result, or once every URL has reported a result. Events for URLs outside the set are ignored,
 * and each event goes both to the tag's own listener and to the queue's global listeners.
 */
package download.task;

import download.DownloadEngine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BatchDownloadTag extends DownloadTagState{
    public final Set<String> urls;
    /**
     * speed为按各URL完成比例（×1000）累计的进度值
     */
    public double speed;
    /**
     * True when no byte total was given, so progress is counted as completed fractions instead of
     * bytes.
     */
    public  final boolean timed;
    /**
     * The number of results still expected; it goes down by one for each reported end of one of
     * this tag's URLs.
     */
    public int remaining;
    public BatchDownloadTag(DownloadEngine pool, String tag, List<String> urls,long total) {
        super(pool, tag);
        remaining =urls.size();
        this.urls = new HashSet<>(urls);
        if (total==0){
            // 未给定总量时，每个URL按1000计算
            this.totalBytes = 1000L*remaining;
            timed=true;
        }else {
            this.totalBytes = total;
            timed=false;
        }
    }

    @Override
    public List<String> getUrls(){
      return new ArrayList<>(this.urls);
    }

    @Override
    public void onProgress(String url, long received,  long total) {
        if (this.urls.contains(url)) {
            if (timed){
                if (total>0){
                    // 按本次完成比例累计
                    speed=speed + (double)received/(double)total*1000;
                }else {
                    // When the size is unknown, each event adds just 1 so the progress still
                    // moves.
                    speed=speed+1.0;
                }
                this.bytesDone = (long) speed;
            }else {
                this.bytesDone += received;
            }
            // Keeps the reported value at or below totalBytes in both modes.
            if (this.bytesDone>this.totalBytes){
                this.bytesDone =this.totalBytes;
            }
            if (this.listener != null) {
                this.listener.onProgress(this.tag, this.bytesDone, this.totalBytes);
            }
            ((DownloadTaskQueue) this.pool).notifyProgress(this.tag, this.bytesDone, this.totalBytes);
        }
    }


    @Override
    public boolean isReady(String url) {
        return this.urls.contains(url);
    }

    @Override
    public void startTask(String lastUrl, int result) {
        if (this.urls.contains(lastUrl)) {
            int left = --remaining;
            //任务：a.成功：全部成功；b.失败，第一个报错
            // 只有在出现失败、或者这是最后一个结果时，才结束该标签
            if (result != 0 || left == 0) {
                // On failure the tag also cancels itself. NotifyEndTask calls this method while
                // holding the queue lock, so cancel re-posts itself and runs after that loop has
                // finished.
                this.state = 3;
                this.result = result;

                if (listener != null) {
                    listener.onError(this.tag, result);
                }

                ((DownloadTaskQueue) pool).notifyError(this.tag, this.result);
                //失败时取消剩余任务
                if (result != 0) {
                    ((DownloadTaskQueue) pool).cancel(this.tag);
                }
            }
        }
    }

    @Override
    public void onFail(String lastUrl) {
        // Acts only while state is 1, so only the first of the tag's URLs to start fires onStart;
        // later calls see state 2.
        if (this.urls.contains(lastUrl) && this.state == 1) {
                    this.state = 2;

                    if (this.listener != null) {
                        this.listener.onStart(this.tag);
                    }

                    ((DownloadTaskQueue) this.pool).notifyStart(this.tag);

        }
    }
}
