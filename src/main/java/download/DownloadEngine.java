/*
 * Holds one shared engine, created lazily as a DownloadTaskQueue under a class lock the first time
 * getInstance runs.
 */
package download;

import download.task.DownloadTaskQueue;

public class DownloadEngine {

	public static DownloadEngine instance;

	public static DownloadEngine getInstance() {
		if (instance != null) return instance;
		synchronized (DownloadEngine.class) {
			if (instance == null) {
				instance = new DownloadTaskQueue();
			}
		}
		return instance;
	}

}
