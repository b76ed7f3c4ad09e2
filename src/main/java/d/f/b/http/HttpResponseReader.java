/*
 * Turns an already opened HttpURLConnection into a parsed value. Only a 200 response is read: its
 * body stream and the content encoding header go to the given ResponseParser, and the stream is
 * closed afterwards. The url and timeout fields are only held for callers, because readResponse
 * does not read them.
 */
package d.f.b.http;

import app.privacy.AndroidUtils;
import app.base.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Reads an HTTP response and parses its body with a {@link ResponseParser}.
 */
public class HttpResponseReader<T> {
	public String url;
	public int connectTimeout, readTimeout;
	public final ResponseParser<T> parser;
	public HttpResponseReader(String url, ResponseParser<T> parser) {
		this.url = url;
		this.connectTimeout = 15000;
		this.readTimeout = 30000;
		this.parser = parser;
	}

	public HttpResponseReader(String url, int connectTimeout, int readTimeout, ResponseParser<T> parser) {
		this.url = url;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
		this.parser = parser;
	}

	public T readResponse(HttpURLConnection connection) throws IOException {
		// getResponseCode can throw an IOException of its own. That exception reaches the caller,
		// unlike failures while opening the body stream below.
		int respCode = connection.getResponseCode();
		// Stays null for any code other than 200, such as 404 or 204, and also when opening the
		// stream throws an IOException.
		T output = null;
		if (respCode == HttpURLConnection.HTTP_OK) {
			InputStream bis = null;
			try {
				bis = connection.getInputStream();
				output = parser.parse(bis, connection.getContentEncoding());
			} catch (IOException e) {
				Logger.logException("DefaultHttpConnectionHandler", e);
			} finally {
				// Runs on both paths, so the stream is released even when opening or parsing
				// fails.
				AndroidUtils.closeQuietly(bis);
			}
		}
		return output;
	}
}
