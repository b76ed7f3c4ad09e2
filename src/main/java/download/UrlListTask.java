/*
 * A multi-URL download; an unset name becomes the list's hash code and is cached in name on first
 * call.
 */
package download;

import java.util.List;

public class UrlListTask extends DownloadTask {

	public List<String> urls;

	@Override public String getName() {
		if (name != null) return name;
		name = String.valueOf(urls.hashCode());
		return name;
	}

	@Override public DownloadListener getListener() {
		return listener;
	}
}
