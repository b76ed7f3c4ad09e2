/*
 * Plain mutable holder for one download's settings, with no logic of its own. Every field is
 * public and starts at Java's default of zero, false or null, so readers must treat an unset url,
 * savePath or mapper as null.
 */
package download.task;

import download.UrlMapper;

/**
 * One url to fetch and where to store it. DownloadTaskQueue fills it in; BasicDownloadTask and
 * ConditionalStep read it.
 */
public class DownloadRequest {

    public String url;

    public String savePath;

    /**
     * 0 resumes from the temp file, 2 skips the existing-file check.
     */
    public int mode;

    /**
     * Delay in ms after each chunk, applied only while Logger is enabled (weak network test).
     */
    public long downloadedBytes;

    /**
     * Version-check url; null downloads without the check.
     */
    public String tag;

    public int tagCode;

    public int connectTimeout;

    public int readTimeout;

    public int retryCount;

    public boolean autoRetry;

    public UrlMapper mapper;

    public boolean showHint;
}
