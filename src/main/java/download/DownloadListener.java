/*
 * Callbacks that report start, byte progress and error codes for each URL.
 */
package download;

public interface DownloadListener {
	void onStart(String url);

	void onProgress(String url, long current, long total);

	void onError(String url, int errorCode);
}
