/*
 * Places a list popup just below its anchor view using top-left gravity. In left-to-right layouts
 * the popup's right edge lines up near the anchor's right edge.
 */
package app.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.prisario.base.activity.BActivity;

import app.privacy.AndroidUtils;
import app.base.ResUtils;

public abstract class AnchorPopup<T extends BActivity> extends PopupListBase<T>
{
	public AnchorPopup(T activity, boolean createContentView)
	{
		super(activity, createContentView);
	}

	@Override
	public int getGravity()
	{
		return Gravity.LEFT | Gravity.TOP;
	}

	@Override
	public int[] getLocation(View anchorView)
	{
		return getAnchorLocation(window, anchorView);
	}

	public static int[] getAnchorLocation(PopupWindow popupWindow, View anchorView)
	{
		Context context = anchorView.getContext();
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		if (!ResUtils.isRtl(context))
		{
			// For example, an anchor at x=100 that is 200px wide, with a 300px popup, gives x =
			// 100 + 200 - 300 + 12dp. In right-to-left layouts x stays at the anchor's left edge.
			location[0] += anchorView.getWidth() - popupWindow.getWidth() + AndroidUtils.dpToPx(context, 12);
		}
		// y is the anchor's bottom edge, so the popup opens directly beneath it.
		location[1] += anchorView.getHeight();
		return location;
	}

}
