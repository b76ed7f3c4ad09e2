/*
 * Base for popup windows tied to an activity. The constructor builds the PopupWindow and a
 * FrameLayout container, can inflate the subclass layout into it, and adds the popup to a shared
 * static registry. show sets up the window once from the overridable getters, then places it with
 * getLocation and getGravity. When the user dismisses the window, onDismiss removes it from the
 * registry and calls onClose. dismissAll detaches the listener first, so onClose is not reached a
 * second time through onDismiss.
 */
package app.popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.prisario.base.activity.BActivity;

import app.privacy.AndroidUtils;
import app.base.ObjectMatcher;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public abstract class BasePopup<T extends BActivity> implements PopupWindow.OnDismissListener
{
	/**
	 * Shared across all activities. register adds to it inside a block synchronized on the class,
	 * and removal goes through AndroidUtils.removeMatching.
	 */
	public static final List<BasePopup> instances = new ArrayList<>();
	public T activity;
	public PopupWindow window;
	public FrameLayout container;
	/**
	 * Set on the first show and not reset by this class, so the window is set up once per
	 * instance.
	 */
	public boolean showing = false;

	public BasePopup(T activity, boolean createContentView)
	{
		this.activity = activity;
		window = new PopupWindow(this.activity);
		container = new FrameLayout(this.activity);

		// When false, the subclass must call inflateContent before show, or the container stays
		// empty.
		if (createContentView)
		{
			inflateContent();
		}

		register();
	}

	private void register()
	{
		synchronized (BasePopup.class)
		{
			// show calls register again each time, so this check stops the popup from being listed
			// twice.
			if (!instances.contains(this))
			{
				instances.add(this);
			}
		}
	}

	public void inflateContent()
	{
		LayoutInflater inflater = activity.getLayoutInflater();
		int layoutId = getLayoutId();
		View contentView = inflater.inflate(layoutId, container, false);
		container.addView(contentView);
		// Runs after the view is added to the container, so subclasses can look views up through
		// container.
		onViewCreated(contentView);
	}

	public static void dismissAll()
	{
		AndroidUtils.removeMatching(BasePopup.instances, new ObjectMatcher()
		{
			@Override
			public boolean matches(Object other)
			{
				BasePopup p = (BasePopup) other;
				if (p != null)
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
				}
				// Every entry matches, so the whole registry is cleared even when closing one
				// popup throws.
				return true;
			}
		});
	}

	public int getWidth()
	{
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public int getHeight()
	{
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public abstract int getLayoutId();

	public void onViewCreated(View contentView)
	{
	}

	public int getAnimationStyle()
	{
		return R.style.PopupAnim;
	}

	public Drawable getBackground()
	{
		return new ColorDrawable(Color.TRANSPARENT);
	}

	public int getGravity()
	{
		return Gravity.START | Gravity.TOP;
	}

	public void onClose()
	{

	}

	public int[] getLocation(View anchorView)
	{
		return new int[]{0, 0};
	}

	public void show(View anchorView)
	{
		if (!showing)
		{
			showing = true;
			window.setContentView(container);
			window.setWidth(getWidth());
			window.setHeight(getHeight());
			window.setFocusable(true);
			window.setOutsideTouchable(true);
			window.setBackgroundDrawable(getBackground());
			window.setAnimationStyle(getAnimationStyle());
		}
		// Set on every show, because dismissAll and ActivityDismisser detach it before dismissing.
		window.setOnDismissListener(this);
		// Puts the popup back in the registry if an earlier dismissal removed it.
		register();
		showAt(anchorView);
	}

	public void showAt(View anchorView)
	{
		int[] location = getLocation(anchorView);
		window.showAtLocation(anchorView, getGravity(), location[0], location[1]);
	}

	@Override
	public final void onDismiss()
	{
		AndroidUtils.removeMatching(instances, new ObjectMatcher()
		{
			@Override
			public boolean matches(Object other)
			{
				// Matches by identity, so only this instance is removed.
				return (BasePopup) other == BasePopup.this;
			}
		});
		onClose();
	}
}
