/*
 * Downloads one request into path.tmp and renames it to the save path, returning 0 for success, 1
 * for failure and 3 for cancellation. Each pass of the loop is one attempt, and only a socket
 * timeout with retries left starts another. Mode 0 resumes from the temp file's length, and mode 2
 * downloads even when the target already exists. After its first call, onProgress receives chunk
 * sizes rather than running totals.
 */
package download.task;

import android.app.Application;
import android.os.SystemClock;
import android.util.Log;

import download.UrlMapper;
import app.privacy.AndroidUtils;
import app.base.AppContext;
import app.base.CancelToken;
import app.base.FileUtils;
import app.base.Logger;
import app.base.ToastUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;

/**
 * 实际执行下载的任务
 */
public class BasicDownloadTask implements DownloadStep {
	@Override public int execute(DownloadRequest downloadRequest, CancelToken cancelSignal, ProgressListener progressCallback) {
		String httpUrl = downloadRequest.url;
		String path = downloadRequest.savePath;
		int downloadMode = downloadRequest.mode;
		// downloadedBytes is used as a per-chunk sleep in milliseconds, applied only while logging
		// is enabled.
		long demoModeDownloadDelay = downloadRequest.downloadedBytes;
		int connectTimeout = downloadRequest.connectTimeout;
		int readTimeout = downloadRequest.readTimeout;
		int maxRetry = downloadRequest.retryCount;

		File local = new File(path);
		File temp = new File(path + ".tmp");

		HttpURLConnection connection = null;
		InputStream in = null;
		RandomAccessFile out = null;
		boolean isTimeout;
		boolean needRetry;
		boolean isFileTransferred;
		do {
			if (cancelSignal.isCancelled()) {
				return 3;
			}
			isTimeout = false;
			needRetry = false;
			isFileTransferred = false;
			connection = null;
			in = null;
			out = null;
			try {
				// mode 2 skips the existing-file check
				if (downloadMode != 2) {
					// 如果文件已存在
					if (local.exists() && local.length() > 0) {
						// A non-empty target counts as finished: a 2048-byte file reports 2048 of
						// 2048 and returns 0 without any request.
						long length = local.length();
						// 更新进度
						progressCallback.onProgress(httpUrl, length, length);
						// 停止下载并返回成功
						return 0;
					}
				}
				UrlMapper mapper = downloadRequest.mapper;
				// Only the connection uses the mapped URL; progress and logs keep the request's
				// own URL.
				String actualUrl = mapper != null ? mapper.map(httpUrl) : httpUrl;
				// Test CDN
				if (downloadRequest.showHint) {
					if (Logger.enabled) {
						Application application = AppContext.getInstance().application;
						if (actualUrl.contains("examplecdn")) {
							ToastUtils.showToast(application, 0, "当前使用的是cdn服务器");
						} else {
							ToastUtils.showToast(application, 0, "当前使用的是OSS服务器, 请切换到cdn服务器");
						}
					}
				}
				// Encode spaces in the URL
				URL url = new URL(actualUrl.replace(" ", "%20"));
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(connectTimeout);
				connection.setReadTimeout(readTimeout);
				long downloadedLength = 0;
				// mode 0 resumes from the end of the temp file
				if (downloadMode == 0) {
					downloadedLength = temp.length();
					// With 4096 bytes already in the temp file, the header reads bytes=4096-.
					connection.setRequestProperty("range", "bytes=" + downloadedLength + "-");
				}
				connection.connect();
				if (cancelSignal.isCancelled()) {
					return 3;
				}
				int responseCode = connection.getResponseCode();
				// Non-2xx responses fail at once with no retry, and finally still closes the
				// connection.
				if (responseCode < 200 || responseCode >= 300) {
					return 1;
				}
				// A server that ignores the range header sends the whole body from the start.
				if (downloadMode == 0 && downloadedLength > 0 && responseCode != HttpURLConnection.HTTP_PARTIAL) {
					// Writing then restarts at offset zero, and setLength below empties the old
					// temp data.
					downloadedLength = 0;
				}
				String contentType = connection.getContentType();
				// An HTML body is treated as failure and returns before anything is written.
				if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("text/html")) {
					return 1;
				}
				boolean append = downloadMode != 0;
				FileUtils.createPath(temp.getAbsolutePath(), append);
				in = connection.getInputStream();
				// getContentLength gives -1 when the length is unknown, so a fresh download then
				// reports a total of -1.
				long fileSize = downloadedLength + connection.getContentLength();
				if (Logger.enabled) {
					Log.e("BasicDownloadTask","httpUrl:"+httpUrl+" responseCode:"+connection.getResponseCode()+" contentType:"+contentType+" originalSize:"+downloadedLength+" totalSize:"+fileSize);
				}
				//创建随机刻度存储流
				out = new RandomAccessFile(temp, "rw");
				if (downloadMode == 0) {
					// Truncates the temp file to the resume offset so stale bytes past it are
					// dropped.
					out.setLength(downloadedLength);
				}
				out.seek(downloadedLength);
				progressCallback.onProgress(httpUrl, downloadedLength, fileSize);
				//流式存储
				byte[] buffer = new byte[8 * 1024];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
					if (cancelSignal.isCancelled()) {
						// Cancellation stops after the current chunk has been written and leaves
						// the temp file in place.
						break;
					} else {
						progressCallback.onProgress(httpUrl, length, fileSize);
					}
					if (Logger.enabled && demoModeDownloadDelay > 0) {
						SystemClock.sleep(demoModeDownloadDelay);
					}
				}
				if (cancelSignal.isCancelled()) {
					return 3;
				}
				isFileTransferred = true;
			} catch (SocketTimeoutException e) {// handle timeout
				isTimeout = true;
				// With retryCount 2, timeouts allow three attempts, as the check sees 2, then 1,
				// then 0.
				needRetry = maxRetry-- > 0;
				Logger.logException("DownloadTask", e);
			} catch (Exception e) {
				// Any other error ends the loop, because the loop condition requires a timeout.
				needRetry = false;
				if (Logger.enabled) {
					Log.e("DownloadTask", "download :"+e.getMessage());
				}
				Logger.logException("DownloadTask", e);
			} finally {
				// Runs after every attempt, including early returns, so each attempt's stream,
				// file and connection are released.
				AndroidUtils.closeQuietly(in);
				AndroidUtils.closeQuietly(out);
				AndroidUtils.disconnectQuietly(connection);
			}
		} while (isTimeout && needRetry);
		// 完成下载，使临时文件生效
		if (isFileTransferred) {
			// Prepares the target's path before the rename; a failed rename reports failure.
			FileUtils.createPath(local.getAbsolutePath(), true);
			if (!temp.renameTo(local)) {
				return 1;
			}
			return 0;
		}
		// Reached when the last attempt ended in a non-timeout error or used up its timeout
		// retries.
		return 1;
	}
}
