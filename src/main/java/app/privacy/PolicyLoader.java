/*
 * Loads privacy-policy text in run and hands it to showText, which trims it and posts it to the
 * main thread for the waiting view. run tries, in order: a cached file under a week old, a fresh
 * download, the cached file when the download fails, then the bundled asset. If view is null when
 * the post runs, nothing is shown.
 */
package app.privacy;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.prisario.privacy.PrivacyPolicyActivity;

import app.base.AppContext;
import app.base.FileUtils;
import app.base.Logger;
import app.base.MainHandler;
import app.base.ToastUtils;
import app.gift.LoadingDialogHolder;
import d.f.b.http.HttpResponseReader;
import d.f.b.http.StreamResponseParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import music.mixer.audio.effect.dj.mixer.R;

public class PolicyLoader implements Runnable {

	public String assetPath;
	public String cacheKey;
	public boolean loading = true;
	public PolicyView view;

	public PolicyLoader(String assetPath, String cacheKey) {
		this.assetPath = assetPath;
		this.cacheKey = cacheKey;
	}

	/**
	 * Keeps only what lies between the first pre-line span opening and the last closing span tag,
	 * e.g. "<div><span style=\"white-space:pre-line;\">Hi</span></div>" gives "Hi". Null, or text
	 * without that opening, passes through unchanged.
	 */
	public final void showText(final String text) {
		String display = text;
		if (display != null) {
			final String startStr = "<span style=\"white-space:pre-line;\">";
			int start = display.indexOf(startStr);
			int end = display.lastIndexOf("</span>");
			if (start >= 0) {
				start += startStr.length();
			}
			if (start >= 0 && end > start) {
				display = display.substring(start, end);
			}
		}
		loading = false;
		final String result = display;
		MainHandler.get().handler.post(new Runnable() {
			@Override
			public void run() {
				if (view != null) {
					PrivacyPolicyActivity privacyActivity = (PrivacyPolicyActivity) view;
					LoadingDialogHolder.dismissCurrent();
					if (TextUtils.isEmpty(result)) {
						privacyActivity.textView.setText(R.string.privacy_policy_load_failed);
					} else {
						privacyActivity.textView.setText(result);
					}
					// Cleared so that later posts find no view and leave the first shown text in
					// place.
					view = null;
				}
			}
		});
	}

	@Override
	public void run() {
		AppContext appContext = AppContext.get();
		Context highVersionContext = appContext.context;
		// Without a context no source can be read, so the failure message is shown.
		if (highVersionContext == null) {
			showText(null);
			return;
		}
		// check cached file
		if (cacheKey != null) {
			File cacheDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Android/data/"
					+ highVersionContext.getPackageName() + "/cache/");
			// Switches to the app's external cache directory only when the path can be neither
			// found nor created, and only if that directory is not null.
			if (!cacheDir.exists() && !cacheDir.mkdirs()) {
				try {
					File externalCacheDir = highVersionContext.getExternalCacheDir();
					if (externalCacheDir != null) {
						cacheDir = externalCacheDir;
					}
				} catch (Exception e) {
					Logger.logException("GiftUtils", e);
				}
			}
			String dir = cacheDir.getAbsolutePath() + "/privacy/";
			// The file name is cacheKey's hashCode in decimal, and the same key is passed to the
			// download request.
			File cached = new File(dir, String.valueOf(cacheKey.hashCode()));
			long lastModified;
			if (cached.exists()) {
				lastModified = cached.lastModified();
			} else {
				lastModified = 0L;
			}
			// Limit is 604,800,000 ms (7 days). A missing file has lastModified 0, so it always
			// counts as expired.
			boolean expired = System.currentTimeMillis() - lastModified > (long) 7 * 24 * 60 * 60 * 1000;
			if (expired) {
				// download if cache file is out of date
				File download = new File(dir, cacheKey.hashCode() + ".download");
				String body = ToastUtils.requestString(new HttpResponseReader<>(cacheKey, new StreamResponseParser()));
				if (body != null) { // download successful
					FileUtils.createPath(download.getAbsolutePath(), true);
					// The new body is shown even when writing it fails; the old cache is replaced
					// only after a successful write.
					if (AndroidUtils.writeStringToFile(body, download)) {
						cached.delete(); // remove old if exists
						download.renameTo(cached);
					}
					// replace old cached with new download, and show its content
					showText(body);
					return;
				}
			}
			// Reached when the cache is fresh or the download returned null.
			if (cached.exists() && cached.length() > 0) { // check cached file exists if failed to download
				String body = null;
				try {
					InputStream in = new FileInputStream(cached);
					body = AndroidUtils.readStreamToStringWithCharset(in, null);
				} catch (FileNotFoundException e) {
					Logger.logException("IOUtil", e);
				}
				if (body != null) {
					showText(body);
					return;
				}
			}
		}
		// fall back to the bundled asset file
		String text = null;
		if (assetPath != null) {
			InputStream inputStream = null;
			try {
				inputStream = highVersionContext.getAssets().open(assetPath);
				text = AndroidUtils.readStreamToString(inputStream);
			} catch (IOException e) {
				Logger.logException("IOUtil", e);
			} finally {
				AndroidUtils.closeQuietly(inputStream);
			}
		}
		// show default file if above not work
		showText(text);
	}
}
