/*
 * Frame layout that inflates a web view, a progress bar and an error panel, then wires the web
 * view's clients to keep them in sync. Page start hides the error panel. Progress updates show the
 * bar only strictly between 0 and 100. Page finish or a load error hides the bar. When
 * errorViewEnabled is set, an error swaps the web view for the panel, which shows
 * loadFailedMessage or a default string. Every page event calls updateNavigationState, which posts
 * a StackStateTask only when back or forward availability differs from the last posted state.
 */
package com.lb.library.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import d.f.b.thread.MainThreadHandler;
import app.library.base.web.StackChangedListener;
import app.library.base.web.StackStateTask;

import music.mixer.audio.effect.dj.mixer.R;

public class SimpleWebView extends FrameLayout
{
	public ProgressBar progressBar;
	public WebView webView;
	public View stateLayout;
	public TextView stateTip;
	/**
	 * Both states use -1 for nothing reported yet, 0 for available and 1 for unavailable. Because
	 * -1 matches neither, the first update with a listener always posts.
	 */
	public int backState = -1;
	public int forwardState = -1;
	public String loadFailedMessage;
	public StackChangedListener stackChangedListener;
	public boolean errorViewEnabled = true;

	public ProgressBar getProgressBar()
	{
		return progressBar;
	}

	public WebView getWebView()
	{
		return webView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public SimpleWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Inflates into this view, and the four lookups below expect these ids in that layout.
		FrameLayout.inflate(context, R.layout.common_simple_web_view, this);
		progressBar = (ProgressBar) findViewById(R.id.common_web_progressbar);
		stateLayout = findViewById(R.id.common_web_state_layout);
		stateTip = (TextView) findViewById(R.id.common_web_state_tip);
		webView = (WebView) findViewById(R.id.common_web_view);

		WebSettings ws = webView.getSettings();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setAppCacheEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 9 * 1024 * 1024 is 9,437,184 bytes.
		ws.setAppCacheMaxSize(9 * 1024 * 1024);
		ws.setLoadWithOverviewMode(true);
		ws.setUseWideViewPort(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				progressBar.setProgress(newProgress);
				// For example, 45 shows the bar, while 0 or 100 hides it without freeing its
				// space.
				progressBar.setVisibility(newProgress == 0 || newProgress == 100 ? View.INVISIBLE : View.VISIBLE);
			}
		});

		webView.setWebViewClient(new WebViewClient()
		{

			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.INVISIBLE);
				updateNavigationState(SimpleWebView.this);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBar.setVisibility(View.INVISIBLE);
				if (errorViewEnabled)
				{
					setErrorStateVisible(SimpleWebView.this, true);
					// A null message falls back to the string resource.
					if (loadFailedMessage != null)
						stateTip.setText(loadFailedMessage);
					else
						stateTip.setText(R.string.common_web_load_failed);
				}

				updateNavigationState(SimpleWebView.this);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				setErrorStateVisible(SimpleWebView.this, false);
				updateNavigationState(SimpleWebView.this);
			}
		});
	}

	public void setShowErrorView(boolean showErrorView)
	{
		this.errorViewEnabled = showErrorView;
	}

	public void setLoadFailedMessage(String loadFailedMessage)
	{
		this.loadFailedMessage = loadFailedMessage;
	}

	/**
	 * Keeps the panel and the web view in opposite states. The hidden one is GONE, so it takes no
	 * layout space.
	 */
	public static void setErrorStateVisible(SimpleWebView webView, boolean visibie)
	{
		if (visibie)
		{
			webView.stateLayout.setVisibility(View.VISIBLE);
			webView.webView.setVisibility(View.GONE);
		} else
		{
			webView.stateLayout.setVisibility(View.GONE);
			webView.webView.setVisibility(View.VISIBLE);
		}
	}

	public static void updateNavigationState(SimpleWebView webView)
	{
		// Without a listener, nothing is recorded, so the states stay at -1 and the first update
		// after a listener is set still posts.
		if (webView.stackChangedListener != null)
		{
			boolean backEnabled = webView.webView.canGoBack();
			boolean forwardEnabled = webView.webView.canGoForward();
			// Example: on the first call backState is -1, and if canGoBack is false the computed
			// value 1 differs, so both states are stored and a task is posted.
			if (webView.backState != (backEnabled ? 0 : 1) || webView.forwardState != (forwardEnabled ? 0 : 1))
			{
				// The states are stored before posting, so a repeat call with the same
				// availability posts nothing.
				webView.backState = backEnabled ? 0 : 1;
				webView.forwardState = forwardEnabled ? 0 : 1;
				MainThreadHandler.postTask("SimpleWebView-Stack", new StackStateTask(webView, backEnabled, forwardEnabled), 100);
			}
		}
	}

	public void setOnStackChangedListener(StackChangedListener stackChangedListener)
	{
		this.stackChangedListener = stackChangedListener;
	}
}
