/*
 * Process-wide settings store backed by MmkvPreferences, using the same file name as the
 * platform's default shared preferences. Its getters return the main list's sort type and reverse
 * flag, falling back to 5 and true when the value is unset or no preferences can be resolved.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import app.base.AppContext;
import app.prefs.MmkvPreferences;
import app.prefs.hook.SharedPreferenceHelper;

public class MainPrefs extends SharedPreferenceHelper {
    public static MainPrefs instance;

    /**
     * Built lazily on the first call; the second null check inside the lock stops two threads from
     * each creating an instance.
     */
    public static MainPrefs getInstance() {
        if (instance == null) {
            synchronized (MainPrefs.class) {
                if (instance == null) {
                    instance = new MainPrefs();
                }
            }
        }
        return instance;
    }

    public MainPrefs() {
        super(new MmkvPreferences(getPreferencesName(), true));
    }

    // Name of the default shared preferences file, with a fallback when no context is available
    private static String getPreferencesName() {
        Context context = AppContext.getInstance().context;
        // The framework lookup of the default name is used only on API 24 and above with a
        // context.
        String name = context != null && Build.VERSION.SDK_INT >= 24
                ? PreferenceManager.getDefaultSharedPreferencesName(context) : null;
        if (name == null) {
            // Otherwise the name is built from the package name plus "_preferences"; for example,
            // package p gives "p_preferences". Without any context a fixed name is used.
            name = context != null ? context.getPackageName() + "_preferences" : "music.mixer.audio.effect.dj.mixer_preferences";
        }
        return name;
    }

    public boolean isSortReverse() {
        SharedPreferences preferences = resolvePreferences();
        return preferences != null ? preferences.getBoolean("key_main_sort_reverse", true) : true;
    }

    public int getSortType() {
        SharedPreferences preferences = resolvePreferences();
        return preferences != null ? preferences.getInt("key_main_sort", 5) : 5;
    }
}
