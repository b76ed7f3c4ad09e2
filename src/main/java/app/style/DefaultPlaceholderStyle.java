/*
 * Theme with no overrides, so every value comes from Theme's defaults.
 */
package app.style;

public class DefaultPlaceholderStyle extends Theme {
  public DefaultPlaceholderStyle() {
  }
}
