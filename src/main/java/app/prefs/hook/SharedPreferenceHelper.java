/*
 * A typed read and write wrapper around one SharedPreferences file chosen by a
 * SharedPreferencesProvider. Each call resolves the preferences afresh from the application held
 * by AppContext. When that application is null, reads return the caller's default and writes do
 * nothing. Writes use Editor.apply, and applyEdits batches removals and puts into a single editor.
 */
package app.prefs.hook;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.base.AppContext;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SharedPreferenceHelper {
    public final SharedPreferencesProvider provider;

    /**
     * A bare name means a NamedPreferencesProvider opened in private mode.
     */
    public SharedPreferenceHelper(String name) {
        this(new NamedPreferencesProvider(name, Context.MODE_PRIVATE));
    }

    public SharedPreferenceHelper(SharedPreferencesProvider provider) {
        this.provider = provider;
    }

    /**
     * The preferences are resolved on each call rather than cached, so a helper built before
     * AppContext has its application starts working once it does. Until then this returns null.
     */
    public SharedPreferences resolvePreferences() {
        final Application context = AppContext.getInstance().application;
        return context != null ? provider.getPreferences(context) : null;
    }


    public boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sp = resolvePreferences();
        return (sp == null) ? defValue : sp.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        SharedPreferences sp = resolvePreferences();
        return (sp == null) ? defValue : sp.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        SharedPreferences sp = resolvePreferences();
        return (sp == null) ? defValue : sp.getString(key, defValue);
    }

    public void putBoolean2(String key, boolean value) {
        SharedPreferences sp = resolvePreferences();
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public void putInt(String key, int value) {
        SharedPreferences sp = resolvePreferences();
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }


    public void applyEdits(Map<String, Object> editMap, List<String> removeList) {
        SharedPreferences sp = resolvePreferences();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            boolean dirty = false;
            // Only keys that currently exist are removed and counted as changes. A remove list
            // made up only of absent keys leaves dirty false.
            if (removeList != null && removeList.size() > 0) {
                for (String key : removeList) {
                    if (sp.contains(key)) {
                        dirty = true;
                        editor.remove(key);
                    }
                }
            }
            if (editMap != null && editMap.size() > 0) {
                // Any non-empty map marks the batch dirty, even if none of its values has a
                // supported type.
                dirty = true;
                for (Map.Entry<String, Object> entry : editMap.entrySet()) {
                    Object v = entry.getValue();
                    // Values of other types, including null, are skipped. For example, {"n": 1,
                    // "d": 2.0} writes only n, and a null value neither stores nor removes its
                    // key.
                    if (v instanceof Integer) {
                        editor.putInt(entry.getKey(), (Integer) entry.getValue());
                    } else if (v instanceof Boolean) {
                        editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
                    } else if (v instanceof String) {
                        editor.putString(entry.getKey(), (String) entry.getValue());
                    }else if (v instanceof Float) {
                        editor.putFloat(entry.getKey(), (Float) entry.getValue());
                    }else if (v instanceof Long) {
                        editor.putLong(entry.getKey(), (Long) entry.getValue());
                    } else if (v instanceof Set) {
                        editor.putStringSet(entry.getKey(), (Set<String>) entry.getValue());
                    }
                }
            }
            // Nothing is applied when neither the removal step nor the put step changed anything.
            if (dirty) {
                editor.apply();
            }
        }
    }

    public void applyEditsAndRemove(Map<String, Object> editMap, String... removeKey) {
        // Null or empty varargs become a null list. So applyEditsAndRemove(map) only puts, while
        // applyEditsAndRemove(map, "a", "b") also removes a and b where they exist.
        applyEdits(editMap, removeKey != null && removeKey.length > 0 ? Arrays.asList(removeKey) : null);
    }
}
