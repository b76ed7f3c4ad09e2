/*
 * Linear layout whose TranslucentBarHelper chooses which system bar insets become padding. The
 * helper's allow flags begin at its defaults, may be replaced from XML attributes at construction,
 * and can be changed at any time through the setters. The rect-based callbacks,
 * computeSystemWindowInsets and fitSystemWindows, let the helper edit the inset rect, passing
 * whether the layout runs right-to-left. The object-based callbacks, onApplyWindowInsets and
 * onSystemInsetsChanged, pass it whole insets. setOnApplyWindowInsetsListener is a no-op, so
 * nothing outside replaces that flow.
 */
package com.lb.library.translucent;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

import com.lb.library.configuration.ConfigurationLinearLayout;

import app.base.AttrIds;
import app.library.base.translucent.SystemBarInsets;
import app.library.base.translucent.TranslucentBarHelper;
import app.library.base.translucent.ViewCallback;

public class TranslucentBarLinearLayout extends ConfigurationLinearLayout implements ViewCallback
{
	public final TranslucentBarHelper translucentBar = new TranslucentBarHelper();

	public TranslucentBarLinearLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TranslucentBarLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		if (attrs != null)
		{
			// Indices refer to slots in the AttrIds array: slot 4 is the status bar flag, 0 the
			// general navigation flag, then 2, 3 and 1 for left, right and bottom. An absent
			// attribute leaves the helper's value unchanged.
			TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.translucentBarLinearLayoutAttrs, defStyleAttr, 0);
			translucentBar.allowStatusBarPadding = a.getBoolean(4, translucentBar.allowStatusBarPadding);
			translucentBar.allowNavigationBarPadding = a.getBoolean(0, translucentBar.allowNavigationBarPadding);
			translucentBar.allowNavigationBarPaddingLeft = a.getBoolean(2, translucentBar.allowNavigationBarPaddingLeft);
			translucentBar.allowNavigationBarPaddingRight = a.getBoolean(3, translucentBar.allowNavigationBarPaddingRight);
			translucentBar.allowNavigationBarPaddingBottom = a.getBoolean(1, translucentBar.allowNavigationBarPaddingBottom);
			a.recycle();
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	public WindowInsets computeSystemWindowInsets(WindowInsets in, Rect outLocalInsets)
	{
		// Super computes the insets first, then the helper rewrites outLocalInsets. The return
		// value is super's result, untouched.
		WindowInsets insets = super.computeSystemWindowInsets(in, outLocalInsets);
		// A layout direction of 1 means right-to-left, letting the helper map left and right
		// navigation bar padding to the correct side.
		translucentBar.applyRect(outLocalInsets, 1 == getLayoutDirection());
		return insets;
	}

	@Override
	public boolean fitSystemWindows(Rect insets)
	{
		// The helper trims the rect before the base class uses it, so padding follows the helper's
		// choices.
		translucentBar.applyRect(insets, 1 == getLayoutDirection());
		return super.fitSystemWindows(insets);
	}

	@Override
	public void onSystemInsetsChanged(SystemBarInsets insets)
	{
		translucentBar.notifyInsets(insets);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	@Override
	public WindowInsets onApplyWindowInsets(WindowInsets insets)
	{
		// Capture precedes super, so the helper sees the insets unmodified by the base class.
		translucentBar.captureInsets(insets);
		return super.onApplyWindowInsets(insets);
	}

	/**
	 * The listener is dropped and never installed.
	 */
	@Override
	public void setOnApplyWindowInsetsListener(View.OnApplyWindowInsetsListener listener)
	{
	}

	public void setAllowNavigationBarPadding(boolean allowNavigationBarPadding)
	{
		translucentBar.allowNavigationBarPadding = allowNavigationBarPadding;
	}

	public void setAllowNavigationBarPaddingBottom(boolean allowNavigationBarPaddingBottom)
	{
		translucentBar.allowNavigationBarPaddingBottom = allowNavigationBarPaddingBottom;
	}

	public void setAllowNavigationBarPaddingLeft(boolean allowNavigationBarPaddingLeft)
	{
		translucentBar.allowNavigationBarPaddingLeft = allowNavigationBarPaddingLeft;
	}

	public void setAllowNavigationBarPaddingRight(boolean allowNavigationBarPaddingRight)
	{
		translucentBar.allowNavigationBarPaddingRight = allowNavigationBarPaddingRight;
	}

	public void setAllowStatusBarPadding(boolean defaultAllowStatusBarPadding)
	{
		this.translucentBar.allowStatusBarPadding = defaultAllowStatusBarPadding;
	}

}
