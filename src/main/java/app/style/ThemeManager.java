/*
 * Lazily created singleton that walks a view tree and hands each tagged view, with the current
 * Theme, to a view handler. getStyle creates a ProviderImpl on first use under its own lock. apply
 * calls getStyle before walking, which creates the provider that the walk reads.
 */
package app.style;

import android.view.View;
import android.view.ViewGroup;

public class ThemeManager {

  public static volatile ThemeManager instance;
  /**
   * Zero-length array used only as the monitor for creating the provider.
   */
  public final byte[] lock = new byte[0];
  public StyleProvider provider;

  public static ThemeManager getInstance() {
    if (instance == null) {
      synchronized (ThemeManager.class) {
        if (instance == null) {
          instance = new ThemeManager();
        }
      }
    }
    return instance;
  }

  public void apply(View rootView) {
    applyToTree(rootView, getStyle(), null);
  }

  /**
   * Visits views depth-first, each parent before its children. A view tagged "ignore" is skipped
   * together with its whole subtree. For any other non-null tag the given callback tries first.
   * The provider's handler, if any, gets the view only when that callback is null or returns
   * false. Untagged views go to neither handler, but their children are still visited.
   */
  public void applyToTree(
      View rootView, Theme stdTheme, ThemeViewCallback callback) {
    if (rootView == null) {
      return;
    }
    Object tag = rootView.getTag();
    if ("ignore".equals(tag)) {
      return;
    }
    if (tag != null) {
      boolean applied = callback != null && callback.onTagMatched(stdTheme, tag, rootView);
      if (!applied) {
        ThemeViewCallback cb = provider.getViewHandler();
        if (cb != null) {
          cb.onTagMatched(stdTheme, tag, rootView);
        }
      }
    }
    if (rootView instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) rootView;
      for (int i = 0; i < group.getChildCount(); i++) {
        View child = group.getChildAt(i);
        applyToTree(child, stdTheme, callback);
      }
    }
  }

  public Theme getStyle() {
    if (provider == null) {
      synchronized (lock) {
        if (provider == null) {
          provider = new ProviderImpl();
        }
      }
    }
    return provider.getStyle();
  }

  public ThemeManager() {
  }
}
