/*
 * StyleProvider with no view handler whose getStyle creates one DefaultThemeStyle on first call
 * and returns it afterwards.
 */
package app.theme;

import app.style.StyleProvider;
import app.style.Theme;
import app.style.ThemeViewCallback;

public class AdConfigProvider implements StyleProvider {
    public DefaultThemeStyle defaultStyle;

    @Override public ThemeViewCallback getViewHandler() {
        return null;
    }

    @Override public Theme getStyle() {
        if (defaultStyle == null) {
            defaultStyle = new DefaultThemeStyle();
        }
        return defaultStyle;
    }
}
