/*
 * Gives out one static colour scheme shared by every provider, plus a view applier created per
 * provider instance, through the StyleProvider interface.
 */
package app.theme.skin;

import app.style.StyleProvider;
import app.style.Theme;
import app.style.ThemeViewCallback;

public class ThemeProvider implements StyleProvider {

	public static final DefaultColorScheme defaultScheme = new DefaultColorScheme(false,
			0xFF0ED4FF);
	public final ThemeViewApplier viewApplier = new ThemeViewApplier();

	@Override
	public ThemeViewCallback getViewHandler() {
		return viewApplier;
	}

	@Override
	public Theme getStyle() {
		return defaultScheme;
	}

}
