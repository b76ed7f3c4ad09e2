/*
 * View pager whose swiping can be turned off: when scrollable is false it neither intercepts nor
 * handles touch events.
 */
package com.prisario.mix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

	public boolean scrollable = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The flag is checked first, so when it is false the pager never sees the event and child
		// views get it instead.
		return scrollable && super.onInterceptTouchEvent(ev);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false here also tells the parent that the pager did not take the touch.
		return scrollable && super.onTouchEvent(ev);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

}
