/*
 * Builds color state lists and state drawables from shared state arrays. A ColorStateList or
 * StateListDrawable uses the first row whose states match, so the disabled, selected or pressed
 * rows come before the catch-all row.
 */
package app.base;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ColorUtil {
    public final static int[] EMPTY_STATE = {};
    public final static int[] STATE_PRESSED = {android.R.attr.state_pressed, android.R.attr.state_enabled};
    public final static int[] STATE_SELECTED = {android.R.attr.state_selected, android.R.attr.state_enabled};
    public final static int[] STATE_CHECKED = {android.R.attr.state_checked, android.R.attr.state_enabled};
    public final static int[] STATE_FOCUSED = {android.R.attr.state_focused, android.R.attr.state_enabled};
    /**
     * A negative attribute id matches when that state is absent, so this row matches any view that
     * is not enabled.
     */
    public final static int[] STATE_DISABLED = {-android.R.attr.state_enabled};
    public final static int[] STATE_ENABLED = {android.R.attr.state_enabled};

    public static ColorStateList createColorStateList(int normal, int disabled) {
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_ENABLED}, new int[]{disabled, normal});
    }

    public static Drawable createColorDrawable(int normal, int pressed) {
        StateListDrawable sld = new StateListDrawable();
        // The pressed row must be added first, because the empty state set matches every state and
        // would otherwise always win.
        sld.addState(STATE_PRESSED, new ColorDrawable(pressed));
        sld.addState(EMPTY_STATE, new ColorDrawable(normal));
        sld.setState(EMPTY_STATE);
        return sld;
    }

    public static Drawable createDrawableState(Drawable normal, Drawable pressed) {
        StateListDrawable sld = new StateListDrawable();
        sld.addState(STATE_PRESSED, pressed);
        sld.addState(EMPTY_STATE, normal);
        sld.setState(EMPTY_STATE);
        return sld;
    }

    public static ColorStateList createSelectedColorStateList(int normal, int selected) {
        // The selected row also requires enabled, so a selected but disabled view falls through to
        // normal.
        return new ColorStateList(new int[][]{STATE_SELECTED, EMPTY_STATE}, new int[]{selected, normal});
    }

    public static ColorStateList createThreeStateColorStateList(int normal, int selected, int disabled) {
        // A selected and disabled view gets the disabled color, because the disabled row is
        // checked first.
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_SELECTED, STATE_ENABLED}, new int[] {disabled, selected, normal});
    }
}
