/*
 * Static helpers used across the app. Toast calls from any thread funnel into showToast(Context,
 * int, String), which moves to the main looper when needed and patches the toast on API 25 before
 * showing it. The visibility, window and maths helpers are stateless one-liners over the View,
 * Window and Math APIs. requestPermissions checks the grant state first, and only then picks
 * between PermissionHelper's rationale path and its system prompt. execute opens an
 * HttpURLConnection, lets the reader parse it, and disconnects on every path.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import app.notification.remote.ViewCollector;
import app.permission.helper.PermissionHelper;
import d.f.b.http.HttpResponseReader;
import d.f.b.permission.PermissionRequest;

/**
 * Static helpers: toasts, view visibility, permission requests, small maths, reflection and
 * plain HTTP requests.
 * The visibility setters take a "hide" flag: true hides the view (GONE for setVisible, setGone
 * and setHidden; INVISIBLE for setInvisible, setShown and setVisibleOrInvisible), false shows it.
 */
public class ToastUtils {

    // ---- toasts ----

    public static void showToast(Context context, int resId) {
        // The string is resolved on the caller's thread, before any move to the main thread.
        showToast(context, Toast.LENGTH_SHORT, context.getString(resId));
    }

    /** Shows the toast now on the main thread, otherwise posts it there. */
    public static void showToast(Context context, int duration, String message) {
        // Toast.makeText needs a Looper, so off-main callers are re-routed rather than served in
        // place.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast toast = Toast.makeText(context, message, duration);
            // The patch must come before show(), since show() starts using the handler it
            // replaces.
            fixToast(toast);
            toast.show();
        } else {
            // The posted Runnable calls this same method again, and the main-looper check then
            // passes.
            MainHandler.getInstance().handler.post(new Runnable() {
                public void run() {
                    showToast(context, duration, message);
                }
            });
        }
    }

    /**
     * These show and showX methods are plain aliases; all of them end in the same main-thread
     * showToast.
     */
    public static void show(Context context, int resId) {
        showToast(context, resId);
    }

    public static void show(Context context, int duration, String message) {
        showToast(context, duration, message);
    }

    public static void showMessage(Context context, int duration, String message) {
        showToast(context, duration, message);
    }

    public static void showText(Context context, int duration, String message) {
        showToast(context, duration, message);
    }

    public static void showTextToast(Context context, int duration, String message) {
        showToast(context, duration, message);
    }

    public static void showRes(Context context, int resId) {
        showToast(context, resId);
    }

    /**
     * On API 25 a toast shown after its window token died throws BadTokenException; the toast's
     * handler is wrapped in a SafeHandler that drops such exceptions.
     */
    public static void fixToast(Toast toast) {
        // Only API 25 is patched; on every other level the toast is left untouched.
        if (Build.VERSION.SDK_INT != 25) {
            return;
        }
        try {
            // The reflection goes from the private mTN field to its mHandler, and wraps the
            // handler that is already there. If any field is missing, the exception is swallowed
            // and the toast shows unpatched.
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(toast);
            Field handlerField = tn.getClass().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            handlerField.set(tn, new SafeHandler((Handler) handlerField.get(tn)));
        } catch (Exception ignored) {
        }
    }

    // ---- visibility ----

    public static void setVisible(View view, boolean hide) {
        // Example: setVisible(v, true) gives GONE, and setVisible(v, false) gives VISIBLE.
        view.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public static void setGone(View view, boolean gone) {
        setVisible(view, gone);
    }

    public static void setHidden(View view, boolean hidden) {
        setVisible(view, hidden);
    }

    public static void setInvisible(View view, boolean invisible) {
        // INVISIBLE keeps the view's layout space, while GONE in setVisible frees it.
        view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
    }

    public static void setShown(View view, boolean invisible) {
        setInvisible(view, invisible);
    }

    public static void setVisibleOrInvisible(View view, boolean invisible) {
        setInvisible(view, invisible);
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    public static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
    }

    /** Adds every TextView under root, root included, to the collector's list. */
    public static void collectViews(View root, ViewCollector collector) {
        // TextView is tested first, so Button and EditText, which are TextView subclasses, are
        // collected as leaves and never walked into. Views of other kinds are skipped.
        if (root instanceof TextView) {
            collector.views.add(root);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // The walk is depth-first, so views are added in layout order, and the recursion depth
            // equals the tree depth.
            for (int i = 0; i < group.getChildCount(); i++) {
                collectViews(group.getChildAt(i), collector);
            }
        }
    }

    // ---- window ----

    /** Lays the activity out behind transparent status and navigation bars. */
    public static void setupWindow(Activity activity) {
        Window window = activity.getWindow();
        // Status and navigation bar colours only take effect while the window draws the system bar
        // backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // These layout flags let the content extend under both bars, and LAYOUT_STABLE keeps the
        // insets steady when the bars change.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /** Full screen, drawn into the display cutout too. */
    public static void applyImmersiveMode(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // layoutInDisplayCutoutMode exists from API 28 on. The copied attributes must be set back
        // on the window to take effect.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }

    // ---- permissions ----

    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23, permissions are granted at install time, so nothing needs checking.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // An empty list returns true. The first permission that is not granted ends the check with
        // false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Already granted: the host's onRequestPermissionsResult gets the grant at once. Otherwise the
     * rationale dialog shows first when any permission wants one, else the system prompt.
     */
    public static void requestPermissions(PermissionRequest request) {
        PermissionHelper helper = request.helper;
        String[] permissions = request.getPermissions();
        if (hasPermissions(helper.getContext(), permissions)) {
            Object host = helper.host;
            if (host instanceof Activity) {
                // A new int array holds zeros, and PERMISSION_GRANTED is 0, so every entry reports
                // a grant. A host that is not an Activity gets no callback here.
                int[] results = new int[permissions.length];
                ((Activity) host).onRequestPermissionsResult(request.requestCode, permissions, results);
            }
            return;
        }
        // The first permission that needs a rationale sends the whole list through the rationale
        // path. The return keeps the system prompt from following it.
        for (String permission : permissions) {
            if (helper.shouldShowRationale(permission)) {
                helper.requestWithRationale(request.requestCode, request.params, permissions);
                return;
            }
        }
        helper.requestPermissions(request.requestCode, permissions);
    }

    // ---- maths ----

    public static int clamp(int min, int max, int value) {
        // Example: clamp(0, 100, 150) gives 100 and clamp(0, 100, -5) gives 0. When min is greater
        // than max, the result is always min.
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float min, float max, float value) {
        return Math.max(min, Math.min(max, value));
    }

    public static int clampDelta(int min, int max, int value) {
        return clamp(min, max, value);
    }

    public static float lerp(float from, float to, float fraction) {
        // Example: lerp(0, 100, 0.25f) gives 25. A fraction outside 0 to 1 extrapolates past the
        // ends.
        return from + (to - from) * fraction;
    }

    public static float inverseLerp(float from, float to, float value) {
        // Example: inverseLerp(0, 100, 25) gives 0.25. When from equals to, the float division
        // yields NaN or an infinity.
        return (value - from) / (to - from);
    }

    public static int fractionToValue(int min, int max, float fraction) {
        // Math.round on a float rounds halves up. Example: min 0, max 10 and fraction 0.125 give
        // 1.25, which becomes 1.
        return Math.round(lerp(min, max, fraction));
    }

    public static float valueToFraction(float min, float max, float value) {
        return inverseLerp(min, max, value);
    }

    public static int formatGain(int min, int max, float fraction) {
        return fractionToValue(min, max, fraction);
    }

    // ---- reflection ----

    /** The value of a static field, or null when the class or field cannot be read. */
    public static Object getStaticField(String className, String fieldName) {
        // Any failure gives null: a missing class or field, or a non-static field, whose get(null)
        // throws. A field whose value is null cannot be told apart from a failure.
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- http ----

    /** Runs a GET request; null when it fails or the answer is not HTTP 200. */
    public static <T> T execute(HttpResponseReader<T> request) {
        // The connection is declared outside the try so that finally can reach it.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            // Both timeouts are in milliseconds and must be set before the reader connects.
            connection.setConnectTimeout(request.connectTimeout);
            connection.setReadTimeout(request.readTimeout);
            return request.readResponse(connection);
        } catch (Exception e) {
            // Every exception, from a malformed URL to a read error, is logged and turned into
            // null.
            Logger.logException("ToastUtils", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Same as execute, typed for readers that produce a String.
     */
    public static String requestString(HttpResponseReader<String> request) {
        return execute(request);
    }
}
