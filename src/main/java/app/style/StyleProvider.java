/*
 * Supplies the active Theme and an optional handler for tagged views.
 */
package app.style;

public interface StyleProvider {
  Theme getStyle();

  ThemeViewCallback getViewHandler();
}
