/*
 * Second lazily created singleton with the same tree walk and provider creation as ThemeManager,
 * but without an apply entry point. Callers pass the theme and callback to applyToTree themselves.
 * Its provider is separate from ThemeManager's and is created through this class's getStyle.
 */
package app.style;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;

public class ThemeManager2 {

  public static volatile ThemeManager2 instance;
  public final byte[] lock;
  public StyleProvider provider;

  public static ThemeManager2 getInstance() {
    if (instance == null) {
      synchronized (ThemeManager2.class) {
        if (instance == null) {
          instance = new ThemeManager2();
        }
      }
    }
    return instance;
  }

  /**
   * Follows the same rules as ThemeManager.applyToTree: "ignore" drops the subtree, the passed
   * callback is tried before the provider's handler, and children are visited in index order.
   * getStyle must already have set the provider by the time a tagged view is reached.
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

  public ThemeManager2() {
    new HashSet<>();
    lock = new byte[0];
  }
}
