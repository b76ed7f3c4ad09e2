/*
 * Holds a tag's download state, result code and byte counts, and replays them to each newly set
 * listener; subclasses decide URL readiness, URL lists, task start and failure handling.
 */
package download.task;

import java.util.List;

import download.DownloadListener;
import download.DownloadEngine;

public abstract class DownloadTagState implements ProgressListener {

	public final String tag;
	public final DownloadEngine pool;
	public int state;
	public int result = -1;
	public long totalBytes;
	public long bytesDone;
	public DownloadListener listener;

	public DownloadTagState(DownloadEngine pool, String tag) {
		this.tag = tag;
		// New entries start in state 1, which setListener does not replay.
		this.state = 1;
		this.pool = pool;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
		if (listener == null) {
			return;
		}
		// replay the current state to the new listener
		if (state == 3) {
			// State 3 reports result as the error code, and result starts at -1.
			listener.onError(tag, result);
		} else if (state == 2) {
			listener.onStart(tag);
			// Progress is replayed only when both counts are positive: 0 of 500 bytes sends
			// onStart alone.
			if (totalBytes > 0 && bytesDone > 0) {
				listener.onProgress(tag, bytesDone, totalBytes);
			}
		}
	}

	@Override public String toString() {
		return "DownloadTagState{" + "mTag=" + '\'' + tag + '\'' + "mState=" + '\'' +
				state + '\'' + "mResult=" + '\'' + result + '\'' + "mDownloadListener=" + '\'' + listener + '\'' + '}';
	}

	public abstract boolean isReady(String url);

	public abstract List<String> getUrls();

	public abstract void startTask(String tag, int taskId);

	public abstract void onFail(String tag);

}
