/*
 * Matches popups opened for one activity and closes each one it matches. The dismiss listener is
 * detached first, then the window is dismissed and onClose is called directly. A failure is
 * printed, and the popup still counts as matched.
 */
package app.popup;

import android.app.Activity;

import app.base.ObjectMatcher;

public class ActivityDismisser implements ObjectMatcher {
	public final Activity activity;

	public ActivityDismisser(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean matches(Object other)
	{
		BasePopup p = (BasePopup) other;
		if (p != null && p.activity == activity)
		{
			try
			{
				p.window.setOnDismissListener(null);
				p.window.dismiss();
				p.onClose();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}


}
