/*
 * WebView that, on Android 5.x, builds itself from a context made by createConfigurationContext
 * with a new, empty Configuration, and passes every action mode it starts through a wrapper. The
 * wrapper forwards each callback to the original. If the original throws, the wrapper logs the
 * exception and returns a fixed result instead of letting it propagate.
 */
package com.lb.library.web;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import app.base.Logger;

public class CustomWebView extends WebView
{

	public CustomWebView(Context context, AttributeSet attrs)
	{
		// The context swap applies only when SDK_INT is at least LOLLIPOP and below M, that is API
		// 21 and 22. Other versions use the given context.
		super(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? context.createConfigurationContext(new Configuration()) : context, attrs);
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback)
	{
		// All four startActionMode overloads wrap the callback the same way before delegating to
		// super.
		callback = new ActionCallbackWrapper(callback);
		return super.startActionMode(callback);
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback, int type)
	{
		callback = new ActionCallbackWrapper(callback);
		return super.startActionMode(callback, type);
	}

	@Override
	public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback)
	{
		callback = new ActionCallbackWrapper(callback);
		return super.startActionModeForChild(originalView, callback);
	}

	@Override
	public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback, int type)
	{
		callback = new ActionCallbackWrapper(callback);
		return super.startActionModeForChild(originalView, callback, type);
	}

	/**
	 * Behaves the same with a null wrapped callback as after an exception. Create and item click
	 * return true, prepare returns false, and destroy does nothing.
	 */
	public static class ActionCallbackWrapper implements ActionMode.Callback
	{
		public ActionMode.Callback wrappedCallback;

		public ActionCallbackWrapper(ActionMode.Callback wrappedCallback)
		{
			this.wrappedCallback = wrappedCallback;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{
			try
			{
				// True when there is no callback or it threw, so the click counts as handled.
				return wrappedCallback == null || wrappedCallback.onActionItemClicked(mode, item);
			} catch (Exception e)
			{
				Logger.logException("CustomActionCallBack", e);
				return true;
			}
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			try
			{
				// Returning true on a null callback or an exception still lets the action mode
				// start.
				return wrappedCallback == null || wrappedCallback.onCreateActionMode(mode, menu);
			} catch (Exception e)
			{
				Logger.logException("CustomActionCallBack", e);
				return true;
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			try
			{
				if (wrappedCallback != null)
					wrappedCallback.onDestroyActionMode(mode);
			} catch (Exception e)
			{
				Logger.logException("CustomActionCallBack", e);
			}
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			try
			{
				// False here means the menu is reported as unchanged.
				return wrappedCallback != null && wrappedCallback.onPrepareActionMode(mode, menu);
			} catch (Exception e)
			{
				Logger.logException("CustomActionCallBack", e);
				return false;
			}
		}
	};
}
