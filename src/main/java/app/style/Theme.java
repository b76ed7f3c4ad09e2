/*
 * Base set of colours and drawables for styling views. Each getter builds its value on every call.
 * Most colour getters pass one of four boolean flags to AppLog colour helpers. Every flag is true
 * except on a DefaultThemeStyle, so subclasses change the palette by extending that class or by
 * overriding the flags or getters.
 */
package app.style;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import ads.AppLog;
import app.theme.DefaultThemeStyle;

public abstract class Theme {
    /**
     * Each call returns a new drawable rather than a shared one.
     */
    public Drawable getEmptyDrawable() {
        return new ColorDrawable(Color.WHITE);
    }

    public Drawable getBackgroundDrawable() {
        return new ColorDrawable(getBackgroundColorValue());
    }

    public int getBackgroundColorValue() {
        return Color.TRANSPARENT;
    }

    public int getTextColor() {
        return AppLog.getBackgroundColor(isLightTheme());
    }

    public int getSubtitleColor() {
        return AppLog.getShadowColor(isLightTheme());
    }

    public int getIconColor() {
        return AppLog.getHighlightColor(isLightTheme());
    }

    public int getHintColor() {
        return AppLog.getDividerColor(isLightTheme());
    }

    /**
     * ARGB colours: alpha 0x0d is 13 of 255, about 5% opacity. The colour is black when the flag
     * is true and white otherwise; getSecondaryColor works the same way.
     */
    public int getPrimaryColor() {
        return isDarkMode() ? 0x0d000000 : 0x0dffffff;
    }

    public int getSecondaryColor() {
        return isLightTheme() ? 0x0d000000 : 0x0dffffff;
    }

    /**
     * Opaque blue: alpha ff, red 00, green 00, blue ff.
     */
    public int getDebugColor() {
        return 0xff0000ff;
    }

    public int getBorderColor() {
        return AppLog.getShadowColor(isNightMode());
    }

    public int getDisabledColor() {
        return AppLog.getShadowColor(isDarkMode());
    }

    public int getPressedColor() {
        return AppLog.getDividerColor(isDarkMode());
    }

    public int getTransparentColor() {
        return Color.TRANSPARENT;
    }

    public int getDividerColor() {
        return AppLog.getShadowColor(isRightToLeft());
    }

    public int getTitleColor() {
        return AppLog.getBackgroundColor(isDarkMode());
    }

    public Drawable getErrorDrawable() {
        return new ColorDrawable(Color.WHITE);
    }

    public Drawable getLoadingDrawable() {
        return new ColorDrawable(Color.WHITE);
    }

    /**
     * All four flags share this same test, so they stay equal unless a subclass overrides some of
     * them.
     */
    public boolean isLightTheme() {
        return !(this instanceof DefaultThemeStyle);
    }

    public boolean isDarkMode() {
        return !(this instanceof DefaultThemeStyle);
    }

    public boolean isNightMode() {
        return !(this instanceof DefaultThemeStyle);
    }

    public boolean isRightToLeft() {
        return !(this instanceof DefaultThemeStyle);
    }
}
