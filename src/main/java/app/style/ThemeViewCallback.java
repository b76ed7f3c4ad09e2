/*
 * Styles one tagged view; returning true tells the managers not to also ask the provider's
 * handler.
 */
package app.style;

import android.view.View;

public interface ThemeViewCallback {
    boolean onTagMatched(Theme stdTheme, Object tag, View targetView);
}
