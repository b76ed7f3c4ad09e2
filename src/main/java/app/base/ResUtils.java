/*
 * Static helpers, most of them thin wrappers over Resources, Configuration and Window. Several
 * methods are pure aliases that forward to one implementation: getScaledWidth for ratio widths and
 * applyStatusBarHeight for status-bar spacers. Changing either implementation changes every alias.
 * The only stored state is the configuration copy kept by updateConfiguration.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/** Resource, screen-size and system-bar helpers. */
public class ResUtils {
    /** The configuration last handed to updateConfiguration. */
    public static Configuration configuration;

    public static Intent cloneIntent(Intent intent) {
        // The copy constructor copies the action, data and extras, so changes to the clone leave
        // the original as it was.
        return new Intent(intent);
    }

    public static int getColor(Context context, int resId) {
        // ContextCompat resolves the colour against the context's theme where the platform
        // supports it.
        return ContextCompat.getColor(context, resId);
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    public static void updateConfiguration(Configuration config) {
        // A copy is stored, so later changes to the caller's object do not leak into this field.
        configuration = new Configuration(config);
    }

    /** With real true, the full display size including system bars. */
    public static DisplayMetrics getDisplayMetrics(Context context, boolean real) {
        if (real) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // getRealMetrics includes the system bars, unlike the resource metrics used when real
            // is false.
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            return metrics;
        }
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context, false).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context, false).heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // The framework dimension is looked up by name; when it is not found the id is 0 and the
        // height is 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** The given share of the shorter screen side, in pixels, for the given configuration. */
    public static int getScaledWidth(Context context, Configuration config, float ratio) {
        float density = context.getResources().getDisplayMetrics().density;
        int shortSide = Math.min(config.screenWidthDp, config.screenHeightDp);
        // For example, 360 x 640 dp at density 3 with ratio 0.5 gives 360 * 3 * 0.5 = 540 px,
        // truncated toward zero.
        return (int) (shortSide * density * ratio);
    }

    public static int getScreenWidthByRatio(Context context, Configuration config, float ratio) {
        return getScaledWidth(context, config, ratio);
    }

    public static int getScreenWidthByRatio(Context context, float ratio) {
        // Uses the context's current configuration rather than one passed in.
        return getScaledWidth(context, context.getResources().getConfiguration(), ratio);
    }

    public static int getWidthForConfig(Context context, Configuration config, float ratio) {
        return getScaledWidth(context, config, ratio);
    }

    /**
     * Same result as getScreenWidthByRatio with the context's own configuration.
     */
    public static int getWidthRatio(Context context, float ratio) {
        return getScreenWidthByRatio(context, ratio);
    }

    public static boolean isLandscape(Configuration config) {
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isActivityLandscape(Activity activity) {
        return isLandscape(activity.getResources().getConfiguration());
    }

    public static boolean isNightMode(Configuration config) {
        // Only the night bits of uiMode are compared, so an undefined night mode counts as not
        // night.
        return (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isTablet(Context context) {
        // Large and extra-large screen layouts both count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Lays the window out behind the status bar (and behind the navigation bar when
     * layoutBehindNavigation), with the given bar colours and light-icon flags.
     */
    public static void applySystemBarStyle(Window window, boolean lightStatusBar, int statusBarColor,
                                           boolean layoutBehindNavigation, boolean lightNavigationBar, int navigationBarColor) {
        // Translucent flags are cleared so the bar colours set below actually show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content draw under the status bar without
        // reflowing when bars change.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (layoutBehindNavigation) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        if (lightStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (lightNavigationBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(statusBarColor);
        // When content is not laid out behind the navigation bar, the given colour is ignored and
        // the bar is black.
        window.setNavigationBarColor(layoutBehindNavigation ? navigationBarColor : Color.BLACK);
    }

    /** Makes a spacer view exactly as tall as the status bar. */
    public static void applyStatusBarHeight(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The view must already have layout params, or this line throws a NullPointerException.
        params.height = getStatusBarHeight(view.getContext());
        view.setLayoutParams(params);
    }

    /**
     * Like every method below it, this alias does exactly what applyStatusBarHeight does.
     */
    public static void adjustStatusBarSpace(View view) {
        applyStatusBarHeight(view);
    }

    public static void applyStatusBarSpace(View view) {
        applyStatusBarHeight(view);
    }

    public static void fitStatusBar(View view) {
        applyStatusBarHeight(view);
    }

    public static void fitStatusBarHeight(View view) {
        applyStatusBarHeight(view);
    }

    public static void fitStatusBarSpace(View view) {
        applyStatusBarHeight(view);
    }

    public static void setStatusBarSpace(View view) {
        applyStatusBarHeight(view);
    }
}
