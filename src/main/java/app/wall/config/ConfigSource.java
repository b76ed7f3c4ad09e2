/*
 * Base for loading one XML file over HTTP with fallback mirrors. A subclass builds the ordered
 * item list and parses the body, while this class hands out the current item's url, checks the
 * response and tracks each try. The fields items, position and failed carry state between calls.
 * onPrepare builds the list on first use and clears failed, onError sets failed, and onFinish
 * moves to the next item after every try, so a later run starts at the following mirror.
 */
package app.wall.config;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import appwall.ReferrerInfo;

/**
 * An XML file of the gift server, fetched from a list of mirror items that are tried in order
 * until one answers: isCacheable() is true while the last try failed and another item is left.
 */
public abstract class ConfigSource<T> implements HttpLoadTask<T> {

    /**
     * Replaces the scheme and host of every base url (the path is kept), e.g. "http://127.0.0.1:8080/"
     * points the wall at a local server.
     */
    public static final String BASE_URL_PROPERTY = "appwall.base.url";

    public final ReferrerInfo referrer;
    public final String key;
    public List<Item> items;
    public int position;
    public boolean failed;

    public ConfigSource(ReferrerInfo referrer, String key) {
        this.referrer = referrer;
        this.key = key;
    }

    public abstract List<Item> buildItems();

    public abstract T parseXml(InputStream inputStream, String encoding) throws IOException, XmlPullParserException;

    /**
     * The file under the base url; a keyed item asks for the copy in the key's folder, e.g.
     * "http://host/wall/" + "de/" + "appgiftconfig.xml".
     */
    public Item createItem(int index, String base, String file, String key, boolean keyed) {
        base = base.replaceFirst("^[a-zA-Z]+://[^/]+/", System.getProperty(BASE_URL_PROPERTY, "$0"));
        StringBuilder url = new StringBuilder(base);
        if (!base.endsWith("/")) {
            url.append('/');
        }
        if (keyed) {
            url.append(key).append('/');
        }
        url.append(file);
        return new Item(index, url.toString(), keyed);
    }

    @Override
    public void onPrepare() {
        // The list is built and position reset only once, so later runs continue from the item
        // after the last one tried.
        if (items == null) {
            items = buildItems();
            position = 0;
        }
        failed = false;
    }

    @Override
    public String getUrl() {
        // Null when no item is left to try.
        if (items == null || position >= items.size()) {
            return null;
        }
        return items.get(position).url;
    }

    @Override
    public void onConnected(HttpURLConnection connection) {
        connection.setRequestProperty("Accept", "text/xml, application/xml, */*");
    }

    @Override
    public T parseResponse(String url, HttpURLConnection connection) throws IOException, XmlPullParserException {
        int code = connection.getResponseCode();
        // Any status other than 200 becomes an IOException instead of being parsed.
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code + " for " + url);
        }
        InputStream in = connection.getInputStream();
        try {
            return parseXml(in, "UTF-8");
        } finally {
            in.close();
        }
    }

    @Override
    public T onError(Exception exc) {
        failed = true;
        return null;
    }

    @Override
    public void onFinish() {
        position++;
    }

    @Override
    public boolean isCacheable() {
        return failed && items != null && position < items.size();
    }

    public static class Item {
        public final int index;
        public final String url;
        public final boolean keyed;

        public Item(int index, String url, boolean keyed) {
            this.index = index;
            this.url = url;
            this.keyed = keyed;
        }
    }
}
