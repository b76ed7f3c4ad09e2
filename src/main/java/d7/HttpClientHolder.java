/*
 * Lazily creates one shared holder, so every caller reuses the same OkHttpClient.
 */
package d7;

import okhttp3.OkHttpClient;

/**
 * Holds the app's one OkHttpClient.
 */
public class HttpClientHolder {
    public static volatile HttpClientHolder instance;

    public final OkHttpClient client = new OkHttpClient();

    public static HttpClientHolder getInstance() {
        // Double-checked locking on the volatile field ensures only one holder is ever created
        // across threads.
        if (instance == null) {
            synchronized (HttpClientHolder.class) {
                if (instance == null) {
                    instance = new HttpClientHolder();
                }
            }
        }
        return instance;
    }
}
