/*
 * Constraint layout that lets its TranslucentBarHelper decide which system bar insets turn into
 * padding. The helper's allow flags start at the helper's defaults, can be overridden by XML
 * attributes in the constructor, and can be changed later through the setters. Insets reach the
 * helper by two routes. computeSystemWindowInsets and fitSystemWindows give it a rect to adjust in
 * place, with the layout direction telling it left from right. onApplyWindowInsets and
 * onSystemInsetsChanged hand it whole inset objects. setOnApplyWindowInsetsListener drops its
 * argument, so inset delivery stays with these overrides.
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

import com.lb.library.configuration.ConfigurationConstraintLayout;

import app.base.AttrIds;
import app.library.base.translucent.SystemBarInsets;
import app.library.base.translucent.TranslucentBarHelper;
import app.library.base.translucent.ViewCallback;

public class TranslucentBarConstraintLayout extends ConfigurationConstraintLayout implements ViewCallback
{
	public final TranslucentBarHelper translucentBar = new TranslucentBarHelper();

	public TranslucentBarConstraintLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TranslucentBarConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		if (attrs != null)
		{
			// The getBoolean indices are positions in the AttrIds array, not flag order: index 4
			// is the status bar flag and 0 is the general navigation bar flag. A missing attribute
			// keeps the helper's current value.
			TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.translucentBarConstraintLayoutAttrs, defStyleAttr, 0);

			translucentBar.allowStatusBarPadding = a.getBoolean(4, translucentBar.allowStatusBarPadding);
			translucentBar.allowNavigationBarPadding = a.getBoolean(0, translucentBar.allowNavigationBarPadding);
			translucentBar.allowNavigationBarPaddingLeft = a.getBoolean(2, translucentBar.allowNavigationBarPaddingLeft);
			translucentBar.allowNavigationBarPaddingRight = a.getBoolean(3, translucentBar.allowNavigationBarPaddingRight);
			translucentBar.allowNavigationBarPaddingBottom = a.getBoolean(1, translucentBar.allowNavigationBarPaddingBottom);

			// Recycled only after all five reads, because the TypedArray can't be used afterwards.
			a.recycle();
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	public WindowInsets computeSystemWindowInsets(WindowInsets in, Rect outLocalInsets)
	{
		// The base class fills outLocalInsets first, and the helper then edits that rect in place.
		// The insets returned are the base class's own.
		WindowInsets insets = super.computeSystemWindowInsets(in, outLocalInsets);
		// A layout direction of 1 is right-to-left, so the helper can swap which side counts as
		// left or right.
		translucentBar.applyRect(outLocalInsets, 1 == getLayoutDirection());
		return insets;
	}

	@Override
	public boolean fitSystemWindows(Rect insets)
	{
		// The rect is adjusted before super consumes it, so any padding the base class applies
		// comes from the helper's version.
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
		// Captured before super runs, so the helper holds the insets as they arrived.
		translucentBar.captureInsets(insets);
		return super.onApplyWindowInsets(insets);
	}

	public void setAllowNavigationBarPaddingRight(boolean allowNavigationBarPaddingRight)
	{
		translucentBar.allowNavigationBarPaddingRight = allowNavigationBarPaddingRight;
	}

	/**
	 * Discards the listener, so no outside listener is ever installed in place of
	 * onApplyWindowInsets above.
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

	public void setAllowStatusBarPadding(boolean defaultAllowStatusBarPadding)
	{
		this.translucentBar.allowStatusBarPadding = defaultAllowStatusBarPadding;
	}

}
