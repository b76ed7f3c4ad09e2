/*
 * Wraps one HttpURLConnection so that a TimeoutTask can close it from the watchdog thread through
 * AndroidUtils.disconnectQuietly.
 */
package app.common.base.http;

import java.net.HttpURLConnection;

import app.privacy.AndroidUtils;

/**
 * The connection a timeout may cut.
 */
public class HttpConnectionHolder {
    public final HttpURLConnection connection;

    public HttpConnectionHolder(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void disconnect() {
        AndroidUtils.disconnectQuietly(connection);
    }
}
