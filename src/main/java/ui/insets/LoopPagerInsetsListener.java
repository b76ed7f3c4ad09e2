/*
 * Insets listener for a LoopViewPager. It runs y.q on the view, hands that result to each child
 * through y.d, and then returns the result rebuilt with g. For each side, g gets the smallest of
 * the result's own value and every child's value. insetRect is reused across calls.
 */
package ui.insets;

import android.graphics.Rect;
import android.view.View;

import c.j.l.g0;
import c.j.l.q;
import c.j.l.y;

import com.prisario.music.view.viewpager.LoopViewPager;

public class LoopPagerInsetsListener implements q {
	
	public final LoopViewPager pager;
	public final Rect insetRect;
	
	public LoopPagerInsetsListener(LoopViewPager pager) {
		this.pager = pager;
		this.insetRect = new Rect();
	}
	
	@Override
	public g0 onApplyWindowInsets(View v, g0 insets) {
		g0 applied = y.q(v, insets);
		// When f() is true the result is returned without visiting any child.
		if (applied.f()) {
			return applied;
		}
		insetRect.left = applied.c();
		insetRect.top = applied.e();
		insetRect.right = applied.d();
		insetRect.bottom = applied.b();
		int count = pager.getChildCount();
		for (int index = 0; index < count; index++) {
			View view = pager.getChildAt(index);
			g0 childInsets = y.d(view, applied);
			insetRect.left = Math.min(childInsets.c(), insetRect.left);
			insetRect.top = Math.min(childInsets.e(), insetRect.top);
			insetRect.right = Math.min(childInsets.d(), insetRect.right);
			insetRect.bottom = Math.min(childInsets.b(), insetRect.bottom);
		}
		return applied.g(insetRect.left, insetRect.top,
				insetRect.right, insetRect.bottom);
	}
}
