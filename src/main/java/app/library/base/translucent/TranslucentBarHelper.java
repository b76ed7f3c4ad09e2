/*
 * Holds padding switches and the last captured insets for a translucent layout. applyRect trims a
 * window-insets rect against the switches. captureInsets and notifyInsets overwrite the shared
 * insets object, either from platform WindowInsets or from another SystemBarInsets.
 */
package app.library.base.translucent;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.view.WindowInsets;

/**
 * Decides which sides of the system window insets a layout keeps as padding: the status bar at
 * the top, the navigation bar at the bottom or on the left/right. In a right-to-left layout the
 * left and right switches swap sides. The last insets seen are kept in insets.
 */
public class TranslucentBarHelper {
    public boolean allowStatusBarPadding = true;
    public boolean allowNavigationBarPadding = true;
    public boolean allowNavigationBarPaddingLeft = true;
    public boolean allowNavigationBarPaddingRight = true;
    public boolean allowNavigationBarPaddingBottom = true;
    /**
     * The field is final and updated one field at a time, so any reference already handed out
     * keeps seeing the latest values.
     */
    public final SystemBarInsets insets = new SystemBarInsets();

    /** Zeroes, in place, the sides of the rect whose padding is not allowed. */
    public void applyRect(Rect rect, boolean rtl) {
        if (!allowStatusBarPadding) {
            rect.top = 0;
        }
        // The master navigation switch gates both sides. For example, with rtl true and only
        // allowNavigationBarPaddingRight false, left is zeroed and right is kept.
        boolean left = allowNavigationBarPadding && (rtl ? allowNavigationBarPaddingRight : allowNavigationBarPaddingLeft);
        boolean right = allowNavigationBarPadding && (rtl ? allowNavigationBarPaddingLeft : allowNavigationBarPaddingRight);
        if (!left) {
            rect.left = 0;
        }
        if (!right) {
            rect.right = 0;
        }
        // Bottom needs both the master and the bottom switch. The status bar switch only affects
        // top.
        if (!allowNavigationBarPadding || !allowNavigationBarPaddingBottom) {
            rect.bottom = 0;
        }
    }

    /**
     * Uses WindowInsets getters from API 20, so call this only on that level or newer.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public void captureInsets(WindowInsets windowInsets) {
        insets.left = windowInsets.getSystemWindowInsetLeft();
        insets.top = windowInsets.getSystemWindowInsetTop();
        insets.right = windowInsets.getSystemWindowInsetRight();
        insets.bottom = windowInsets.getSystemWindowInsetBottom();
    }

    public void notifyInsets(SystemBarInsets systemBarInsets) {
        insets.left = systemBarInsets.left;
        insets.top = systemBarInsets.top;
        insets.right = systemBarInsets.right;
        insets.bottom = systemBarInsets.bottom;
    }
}
