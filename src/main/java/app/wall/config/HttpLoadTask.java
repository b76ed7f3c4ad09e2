/*
 * Callbacks for one HTTP load yielding a T: it supplies the URL, parses the response body or maps
 * an exception to a result, and reports whether the result may be cached.
 */
package app.wall.config;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.xmlpull.v1.XmlPullParserException;

public interface HttpLoadTask<T> {
    boolean isCacheable();

    T onError(Exception exc);

    void onConnected(HttpURLConnection httpURLConnection);

    void onFinish();

    void onPrepare();

    T parseResponse(String content, HttpURLConnection httpURLConnection) throws IOException, XmlPullParserException;

    String getUrl();
}
