/*
 * A tag state that follows exactly one URL. Progress adds received into bytesDone, takes the first
 * nonzero total, and clamps the done count to it. startTask ends the tag with state 3 and reports
 * the result through onError, and onFail sets state 2 and reports onStart.
 */
package download.task;

import app.privacy.AndroidUtils;
import download.DownloadEngine;

import java.util.List;

public class SingleDownloadTag extends DownloadTagState{
    public final String url;

    /**
     * 构造 SingleDownloadTag
     * @param tag tag
     * @param url url
     * @param pool pool
     */
    public SingleDownloadTag(DownloadEngine pool, String tag, String url) {
        super(pool,tag);
        this.url = url;
    }
    @Override
    public List<String> getUrls() {
        return AndroidUtils.singletonList(url);
    }

    @Override
    public void onProgress(String url, long received, long total) {
        if (this.url.equals(url)) {
            this.bytesDone += received;
            // Takes the first total reported while none is stored. For example, an event with
            // received 400 and total 1000 stores 1000 and gives bytesDone 400.
            if (this.totalBytes==0L){
                this.totalBytes=total;
            }
            if (this.bytesDone>this.totalBytes){
                this.bytesDone =this.totalBytes;
            }
            if (this.listener != null) {
                // The tag's own listener gets this call's total, while the queue listeners get the
                // stored totalBytes.
                this.listener.onProgress(this.tag, this.bytesDone, total);
            }
            ((DownloadTaskQueue) this.pool).notifyProgress(this.tag, this.bytesDone, this.totalBytes);
        }
    }

    @Override
    public boolean isReady(String url) {
        return this.url.equals(url);
    }

    @Override
    public void startTask(String url, int result) {
        if (this.url.equals(url)) {
            // Any result, zero or not, ends this tag, and NotifyEndTask then removes it from the
            // queue.
            this.state = 3;
            this.result = result;

            if (this.listener != null) {
                this.listener.onError(this.tag, result);
            }

            ((DownloadTaskQueue) this.pool).notifyError(this.tag, this.result);
        }
    }

    @Override
    public void onFail(String url) {
        // Unlike the batch tag there is no state check here, so each start of this URL reports
        // onStart again.
        if (this.url.equals(url) ) {
            this.state = 2;

            if (this.listener != null) {
                this.listener.onStart(this.tag);
            }

            ((DownloadTaskQueue) this.pool).notifyStart(this.tag);

        }
    }
}
