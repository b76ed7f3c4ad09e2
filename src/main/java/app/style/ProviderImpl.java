/*
 * StyleProvider that returns one DefaultPlaceholderStyle built at construction and offers no view
 * handler.
 */
package app.style;

public class ProviderImpl implements StyleProvider {
  public final Theme defaultStyle;

  public ProviderImpl() {
    defaultStyle = new DefaultPlaceholderStyle();
  }

  @Override public Theme getStyle() {
    return defaultStyle;
  }

  @Override public ThemeViewCallback getViewHandler() {
    return null;
  }
}
