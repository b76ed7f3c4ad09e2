/*
 * Supplies a fixed dark palette for Theme: the colours and most drawables are constants, the empty
 * drawable comes from app resources, and every mode flag reports false.
 */
package app.theme.skin;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.base.AppContext;
import app.style.Theme;
import music.mixer.audio.effect.dj.mixer.R;

public class DefaultColorScheme extends Theme {

	public DefaultColorScheme(boolean lightTheme, int mainColor) {
	}

	@Override
	public int getSecondaryColor() {
		// ARGB value with a very low alpha, giving a faint grey.
		return 0x0d989898;
	}

	@Override
	public int getTransparentColor() {
		return 0x33ffffff;
	}

	@Override
	public int getDebugColor() {
		return 0xFF0ED4FF;
	}

	@Override
	public Drawable getEmptyDrawable() {
		// Reads resources through the context held by AppContext's shared instance.
		Resources resources = AppContext.getInstance().context.getResources();
		return resources.getDrawable(R.drawable.popup_menu_bg);
	}

	@Override
	public Drawable getLoadingDrawable() {
		return new ColorDrawable(0xff26272b);
	}

	@Override
	public Drawable getErrorDrawable() {
		return new ColorDrawable(0xff35363b);
	}

	@Override
	public Drawable getBackgroundDrawable() {
		// Colour 0 is fully transparent, matching getBackgroundColorValue.
		return new ColorDrawable(0);
	}

	@Override
	public int getBackgroundColorValue() {
		return 0;
	}

	@Override
	public boolean isLightTheme() {
		return false;
	}

	@Override
	public boolean isDarkMode() {
		return false;
	}

	@Override
	public boolean isNightMode() {
		return false;
	}

	@Override
	public boolean isRightToLeft() {
		return false;
	}
}
