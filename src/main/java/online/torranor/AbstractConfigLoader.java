/*
 * Base for loaders that get one parsed value from a bundled asset, a local cache file, or a URL,
 * with subclasses supplying the paths, the URL and parseStream. Each read method logs any
 * exception thrown while opening or parsing and returns null. A download is written to a
 * ".download" file and renamed into place only after a 2xx, non-HTML response, then parsed from
 * there. With isLoad true the target is the cache path plus ".tmp", and markLoaded must run
 * afterwards to rename it over the cache file.
 */
package online.torranor;

import android.util.Log;

import app.privacy.AndroidUtils;
import app.base.AppContext;
import app.base.CancelToken;
import app.base.FileUtils;
import app.base.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * 从本地缓存-本地assets-云端更新
 *
 * @param <E> 数据类型
 */
public abstract class AbstractConfigLoader<E> {


    /*
     * 从本地assets加载数据
     */
    public E readAssets() {
        InputStream inputStream = null;
        try {
            // A missing asset or a parse exception is logged and leads to the null return below.
            inputStream = AppContext.getInstance().context.getAssets().open(getAssetName());
            return parseStream(inputStream);
        } catch (Exception e) {
            Logger.logException(getClass().getSimpleName(), e);
        } finally {
            AndroidUtils.closeQuietly(inputStream);
        }
        return null;
    }

    /**
     * 从云端获取数据
     *
     * @param token  取消标记
     * @param isLoad 是否是下载
     */
    public E loadOnline(CancelToken token, boolean isLoad) {
        // For a local path P with isLoad true, the data goes to P.tmp.download and is renamed to
        // P.tmp; with isLoad false, it goes to P.download and is renamed to P.
        String savePath = isLoad ? (getLocalPath() + ".tmp") : getLocalPath();
        String onlineUrl = getOnlineUrl();
        boolean result = false;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection connection = null;
        try {
            File downloadingFile = new File(savePath);
            File downloadFile = new File(savePath + ".download");
            connection = (HttpURLConnection) new URL(onlineUrl).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.connect();
            // In some cases, fake url does not return 404 status code,
            // but return a HTML file, be careful of this case
            String contentType = connection.getContentType();
            int responseCode = connection.getResponseCode();
            // Token cancellation, a status code outside 200 to 299, or a content type starting
            // with text/html in any letter case skips the write and leaves result false; a null
            // content type is accepted.
            if (!token.isCancelled() && responseCode >= 200 && responseCode < 300
                    && (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("text/html"))) {
                FileUtils.createPath(downloadFile.getAbsolutePath(), true);
                inputStream = connection.getInputStream();
                outputStream = new FileOutputStream(downloadFile);
                AndroidUtils.copyStreamWithCancel(inputStream, outputStream, token, null);
                FileUtils.createPath(savePath, true);
                // result is true only when the rename succeeds; any exception thrown earlier
                // leaves it false.
                result = downloadFile.renameTo(downloadingFile);
            }
        } catch (Exception e) {
            Logger.logException("DownloadTask", e);
        } finally {
            AndroidUtils.closeQuietly(inputStream);
            AndroidUtils.closeQuietly(outputStream);
            AndroidUtils.disconnectQuietly(connection);
        }
        if (Logger.enabled) {
            Log.e("OnlineConfigHelper", "loadFromOnline onlineUrl:" + getOnlineUrl() + " savePath:" + savePath + " succeed:" + result);
        }
        // A parse failure returns null and leaves the downloaded file on disk.
        return result ? loadFromFile(savePath) : null;
    }

    /**
     * 下载成功且 parse过的文件，应该作为缓存文件，该方法通知把.tmp文件变为cache文件
     *
     * @return if rename failed, return false
     */
    public boolean markLoaded() {
        // Renames the .tmp file from loadOnline(token, true) onto the cache path; File.renameTo
        // also returns false when no .tmp file exists.
        File downloadFile = new File(getLocalPath() + ".tmp");
        File downloadingFile = new File(getLocalPath());
        FileUtils.createPath(downloadingFile.getAbsolutePath(), true);
        return downloadFile.renameTo(downloadingFile);
    }


    /**
     * Get the local path of the cache file
     *
     * @return the local cache file path
     */
    public abstract String getLocalPath();

    /**
     * 从文件中加载
     */
    public final E readSdcard() {
        return loadFromFile(getLocalPath());
    }

    /**
     * 从文件中加载
     *
     * @param path 文件路径
     * @return 数据
     */
    public E loadFromFile(String path) {
        FileInputStream inputStream = null;
        try {
            // A missing file or a parse exception is logged and gives null.
            inputStream = new FileInputStream(path);
            return parseStream(inputStream);
        } catch (Exception e) {
            Logger.logException(getClass().getSimpleName(), e);
        } finally {
            AndroidUtils.closeQuietly(inputStream);
        }
        return null;
    }

    /**
     * 获取云端数据url
     *
     * @return 数据url
     */
    public abstract String getOnlineUrl();

    /**
     * 解析数据
     *
     * @param inputStream 数据文件流
     * @return 返回解析到的数据
     */
    public abstract E parseStream(InputStream inputStream);

    /**
     * 获取数据的assets路径
     *
     * @return 数据在asset路径
     */
    public abstract String getAssetName();

}
