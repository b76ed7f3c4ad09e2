/*
 * A callback that receives a URL and two counts during a download.
 */
package download.task;

public interface ProgressListener {
    void onProgress(String lastUrl, long downloaded, long received);
}
