/*
 * Dark theme values: error and empty states are new rounded rectangles with a 4 dp corner in
 * opaque dark grey, loading is a darker solid color, background is fully transparent and the debug
 * color is opaque cyan.
 */
package app.theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.base.AppContext;
import app.privacy.AndroidUtils;
import app.style.Theme;

public class DefaultThemeStyle extends Theme {
    @Override public Drawable getErrorDrawable() {
        var context = AppContext.getInstance().application;
        // dp is converted with the application context, so the pixel corner size follows the
        // device density; each call builds a new drawable.
        int corner = AndroidUtils.dpToPx(context, 4.0F);
        return AndroidUtils.createRoundRectDrawable(corner, 0xFF35363B);
    }

    @Override public Drawable getEmptyDrawable() {
        var context = AppContext.getInstance().application;
        int corner = AndroidUtils.dpToPx(context, 4.0F);
        return AndroidUtils.createRoundRectDrawable(corner, 0xFF35363B);
    }

    @Override public Drawable getLoadingDrawable() {
        return new ColorDrawable(0xFF26272B);
    }

    @Override public int getDebugColor() {
        return 0xFF0ED4FF;
    }

    @Override public Drawable getBackgroundDrawable() {
        return new ColorDrawable(0);
    }
}
