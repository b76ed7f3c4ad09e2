/*
 * Styles Android views from a Theme by tag: onTagMatched forwards to applyTheme, which picks a
 * colour, tint or background from the tag and the view's class. The "toolbar" tag hands off to
 * applyThemeToChildren, which walks the child views. Tagged children go back into applyTheme,
 * while untagged image, menu and text children are styled by class, and untagged child groups are
 * walked in turn. Tags with no branch leave the view unchanged.
 */
package app.theme.skin;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.core.widget.ImageViewCompat;

import com.google.android.material.tabs.TabLayout;

import ads.AppLog;
import app.base.ColorUtil;
import app.privacy.AndroidUtils;
import app.style.Theme;
import app.style.ThemeViewCallback;

public class ThemeViewApplier implements ThemeViewCallback {

	/**
	 * Tags are matched with equals on string constants, so a null tag matches nothing. The
	 * toolbar, tabLayout and emptyButton branches cast without checking, so those tags must sit on
	 * a ViewGroup, TabLayout and TextView respectively, or a ClassCastException follows.
	 */
	public static void applyTheme(final View v, Theme theme, Object tag) {
		if ("activityBackground".equals(tag)) {
			v.setBackground(theme.getLoadingDrawable());
		} else if ("titleBackground".equals(tag)) {
			v.setBackground(theme.getBackgroundDrawable());
		} else if ("toolbar".equals(tag)) {
			applyThemeToChildren((ViewGroup) v, theme);
		} else if ("tabLayout".equals(tag)) {
			TabLayout tabLayout = (TabLayout) v;
			int indicatorColor = theme.getDebugColor();
			int dividerColor = theme.getDividerColor();
			// Selected and unselected tab text share one colour, so only the indicator marks the
			// current tab.
			tabLayout.setTabTextColors(dividerColor, dividerColor);
			tabLayout.setSelectedTabIndicatorColor(indicatorColor);

			// Child 0 of the TabLayout is treated as the strip holding one view per tab, and each
			// of those gets its own background.
			View rootChild = tabLayout.getChildAt(0);
			if (rootChild instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) rootChild;
				for (int i = 0; i < viewGroup.getChildCount(); i++) {
					viewGroup.getChildAt(i).setBackground(ColorUtil.createColorDrawable(0, theme.getTextColor()));
				}
			}
		} else if ("imageButton".equals(tag)) {
			v.setBackground(AndroidUtils.createOvalRippleBackground(0, theme.getTextColor()));
			// The background is set before the type check, so non-image views still get it; the
			// else return ends the method just as falling through would.
			if (v instanceof ImageView) {
				ImageViewCompat.setImageTintList((ImageView) v, ColorStateList.valueOf(theme.getDisabledColor()));
			} else {
				return;
			}
		} else if ("imageButtonRect".equals(tag)) {
			v.setBackground(AndroidUtils.createRectBackground(0, theme.getTextColor()));
			if (v instanceof ImageView) {
				ImageViewCompat.setImageTintList((ImageView) v, ColorStateList.valueOf(theme.getDisabledColor()));
			} else {
				return;
			}
		} else if ("titleColor".equals(tag)) {
			// Text views get a text colour and image views a colour filter; any other view is left
			// alone. The following item branches follow the same pattern.
			if (v instanceof TextView) {
				((TextView) v).setTextColor(theme.getDividerColor());
			} else if (v instanceof ImageView) {
				((ImageView) v).setColorFilter(theme.getDividerColor());
			} else {
				return;
			}
		} else if ("itemTextColor".equals(tag)) {
			if (v instanceof TextView) {
				((TextView) v).setTextColor(theme.getDisabledColor());
			} else if (v instanceof ImageView) {
				((ImageView) v).setColorFilter(theme.getDisabledColor());
			} else {
				return;
			}
		} else if ("itemTextExtraColor".equals(tag)) {
			if (v instanceof TextView) {
				((TextView) v).setTextColor(theme.getPressedColor());
			} else if (v instanceof ImageView) {
				((ImageView) v).setColorFilter(theme.getPressedColor());
			} else {
				return;
			}
		} else if ("itemTextDisableColor".equals(tag)) {
			if (v instanceof TextView) {
				((TextView) v).setTextColor(AppLog.getDividerColor(theme.isLightTheme()));
			} else if (v instanceof ImageView) {
				((ImageView) v).setColorFilter(AppLog.getDividerColor(theme.isLightTheme()));
			} else {
				return;
			}
		} else if ("itemImageBackgroundColor".equals(tag)) {
			v.setBackgroundColor(theme.getTransparentColor());
		} else if ("itemBackground".equals(tag)) {
			v.setBackground(AndroidUtils.createRectBackground(0, theme.getTextColor()));
		} else if ("recyclerDividerColor".equals(tag)) {
			v.setBackgroundColor(theme.getSecondaryColor());
		} else if ("themeColor".equals(tag)) {
			if (v instanceof ImageView) {
				((ImageView) v).setColorFilter(theme.getDebugColor());
			} else if (v instanceof TextView) {
				((TextView) v).setTextColor(theme.getDebugColor());
			} else {
				// Views that are neither image nor text get the accent as their background.
				v.setBackgroundColor(theme.getDebugColor());
			}
		} else if ("selectBox".equals(tag)) {
			if (v instanceof ImageView) {
				// Three-colour tint: a translucent black or white chosen by theme brightness, the
				// theme accent, and a translucent white.
				ImageViewCompat.setImageTintList((ImageView) v, ColorUtil.createThreeStateColorStateList(
						theme.isLightTheme() ? 0x3d000000 : 0x3dffffff,
						theme.getDebugColor(), 0x4dffffff
				));
			}
		} else if ("emptyButton".equals(tag)) {
			v.setBackground(AndroidUtils.createStrokedBackground(AndroidUtils.dpToPx(v.getContext(), 4.0f), AndroidUtils.dpToPx(v.getContext(), 1.0f), theme.getDisabledColor(), 0x33000000));
			((TextView) v).setTextColor(theme.getDisabledColor());
		} else if ("bottomControlBg".equals(tag)) {
			boolean lightTheme = theme.isLightTheme();
			int color = lightTheme ? 0xFFFAFAFA : 0xFF1A1A1A;
			v.setBackgroundColor(color);
		} else if ("themeSelector".equals(tag)) {
			// An ImageView gets the selected-state tint and returns, a TextView falls through the
			// empty branch to setTextColor after the chain, and other views are untouched.
			// slidingMenu below takes the same path.
			if (v instanceof ImageView) {
				ImageViewCompat.setImageTintList((ImageView) v, ColorUtil.createSelectedColorStateList(theme.getDisabledColor(), theme.getDebugColor()));
				return;
			} else if (v instanceof TextView) {

			} else {
				return;
			}
			((TextView) v).setTextColor(ColorUtil.createSelectedColorStateList(theme.getDisabledColor(), theme.getDebugColor()));
		} else if ("slidingMenu".equals(tag)) {
			if (v instanceof ImageView) {
				ImageViewCompat.setImageTintList((ImageView) v, ColorUtil.createSelectedColorStateList(theme.getDisabledColor(), theme.getDebugColor()));
				return;
			} else if (v instanceof TextView) {

			} else {
				return;
			}
			((TextView) v).setTextColor(ColorUtil.createSelectedColorStateList(theme.getDisabledColor(), theme.getDebugColor()));
		}
	}

	/**
	 * Children tagged "ignore" are skipped. Other tagged children go to applyTheme and are not
	 * walked here. ImageButton is tested before ImageView and ActionMenuItemView before TextView
	 * because each subclasses the latter.
	 */
	public static void applyThemeToChildren(ViewGroup parent, Theme theme) {
		int color = theme.getTextColor();
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			if (child.getTag() != null) {
				if (!"ignore".equals(child.getTag())) {
					applyTheme(child, theme, child.getTag());
				}
			} else {
				if (child instanceof ImageButton) {
					child.setBackground(AndroidUtils.createOvalRippleBackground(0, color));
					((ImageButton) child).setColorFilter(theme.getDividerColor());
				} else if (child instanceof ImageView) {
					child.setBackground(AndroidUtils.createOvalRippleBackground(0, color));
					((ImageView) child).setColorFilter(theme.getDividerColor());
				} else if (child instanceof ActionMenuItemView) {
					child.setBackground(AndroidUtils.createOvalRippleBackground(0, color));

					ActionMenuItemView buttonView = (ActionMenuItemView) child;
					buttonView.setTextColor(theme.getDividerColor());

					// Only the first compound drawable is tinted and set back; passing null clears
					// the other three positions.
					Drawable drawable = buttonView.getCompoundDrawables()[0];
					if (drawable != null) {
						drawable.setColorFilter(new PorterDuffColorFilter(theme.getDividerColor(), PorterDuff.Mode.SRC_ATOP));
						buttonView.setCompoundDrawables(drawable, null, null, null);
					}
				} else if (child instanceof TextView) {
					child.setBackground(AndroidUtils.createOvalRippleBackground(0, color));
					((TextView) child).setTextColor(theme.getDividerColor());
				}
				// Only untagged children are descended into; a tagged group handles its own
				// children only through its tag branch.
				if (child instanceof ViewGroup) {
					applyThemeToChildren((ViewGroup) child, theme);
				}
			}
		}
	}

	/**
	 * Always reports the tag as handled, even when applyTheme has no branch for it.
	 */
	@Override
	public boolean onTagMatched(Theme theme, Object tag, View view) {
		applyTheme(view, theme, tag);
		return true;
	}
}
