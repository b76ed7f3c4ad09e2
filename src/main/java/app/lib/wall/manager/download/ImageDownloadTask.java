/*
 * An HttpLoadTask that streams an image response to disk instead of parsing text. It is never
 * cached, every error becomes FALSE, and its lifecycle hooks do nothing.
 */
package app.lib.wall.manager.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import app.privacy.AndroidUtils;
import app.wall.config.HttpLoadTask;

/**
 * Downloads one gift image into its cache file. The file is written under a temporary name and
 * renamed when complete; the result is true only when the file is in place.
 */
public class ImageDownloadTask implements HttpLoadTask<Boolean> {

    public final String url;
    public final String path;

    public ImageDownloadTask(String url, String path) {
        this.url = url;
        this.path = path;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public Boolean onError(Exception exc) {
        return Boolean.FALSE;
    }

    @Override
    public void onConnected(HttpURLConnection httpURLConnection) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public Boolean parseResponse(String content, HttpURLConnection connection) throws IOException {
        // Any status other than 200 yields FALSE before any file is created.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return Boolean.FALSE;
        }
        File target = new File(path);
        File parent = target.getParentFile();
        // Missing cache folders are created. The result of mkdirs is not checked, so a folder that
        // cannot be made shows up as an exception from the FileOutputStream.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Writing to path plus .tmp means a half-written download never sits at the real cache
        // path, where it would look like a finished file.
        File temp = new File(path + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        // Copy errors propagate as an IOException after both streams are closed, and the temp file
        // is left in place in that case.
        try {
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            AndroidUtils.copyStream(in, out);
        } finally {
            AndroidUtils.closeQuietly(in);
            AndroidUtils.closeQuietly(out);
        }
        return temp.renameTo(target);
    }

    @Override
    public String getUrl() {
        return url;
    }
}
