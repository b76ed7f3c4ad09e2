/*
 * Fetches the latest version code over HTTP once and caches, in shared static state, whether the
 * caller's code is current.
 */
package app.update;

import app.base.ToastUtils;
import d.f.b.http.HttpResponseReader;

public class VersionChecker {
	// 0 = not checked yet, 1 = current version is up to date, 2 = a newer version exists
	public static int state;
	public static final byte[] lock = new byte[0];

	public static int checkVersion(int versionCode, String url) {
		if (url == null) {
			return 1;
		}
		if (state == 0) {
			synchronized (lock) {
				// Rechecked under the lock so concurrent callers fetch only once.
				if (state == 0) {
					XmlVersionParser responseParser = new XmlVersionParser();
					VersionInfo versionInfo = ToastUtils.execute(new HttpResponseReader<>(url, 10000, 10000, responseParser));
					// Null or non-positive results leave state 0, so later calls retry.
					if (versionInfo != null && versionInfo.appVersion > 0) {
						if (versionCode >= versionInfo.appVersion) {
							state = 1;
						} else {
							state = 2;
						}
					}
				}
			}
		}
		return state;
	}
}
