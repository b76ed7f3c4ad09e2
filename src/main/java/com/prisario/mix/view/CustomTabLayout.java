/*
 * Tab strip whose tab selection can be turned off: while tabClickable is false, each call to
 * selectTab is ignored and the current tab stays selected.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class CustomTabLayout extends TabLayout {

	public boolean tabClickable = true;

	public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CustomTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void selectTab(Tab tab, boolean updateIndicator) {
		// Only this selectTab overload is gated; when the flag is false nothing reaches TabLayout.
		if (tabClickable)
			super.selectTab(tab, updateIndicator);
	}

	public void setTabClickable(boolean clickable) {
		this.tabClickable = clickable;
	}
}
