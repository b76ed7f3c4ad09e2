/*
 * A one-URL download whose name falls back to the URL when unset.
 */
package download;

public class SingleUrlTask extends DownloadTask {

	public String url;

	@Override public String getName() {
		if (name != null) {
			return name;
		}
		return url;
	}

	@Override public DownloadListener getListener() {
		return listener;
	}
}
