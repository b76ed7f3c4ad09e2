/*
 * Lazily opens a named MMKV store and returns it as SharedPreferences, using double-checked
 * locking on the class so that MMKV.initialize runs once per process and each instance opens its
 * store once. With importLegacy set, the same-named platform preferences are copied in on first
 * open, and a marker key in the store keeps that copy from repeating on later launches.
 */
package app.prefs;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import app.base.AppContext;
import app.prefs.hook.NamedPreferencesProvider;
import app.prefs.hook.SharedPreferencesProvider;

public class MmkvPreferences implements SharedPreferencesProvider {

    public final String name;
    public final boolean importLegacy;
    /**
     * Shared across instances and set under the class lock, so only the first opener's context
     * reaches MMKV.initialize.
     */
    public static volatile boolean initialized;
    public volatile MMKV mmkv;

    public MmkvPreferences(String name) {
        this(name, false);
    }

    public MmkvPreferences(String name, boolean importLegacy) {
        this.name = name;
        this.importLegacy = importLegacy;
    }

    @Override
    public SharedPreferences getPreferences(Context context) {
        if (mmkv == null) {
            synchronized (MmkvPreferences.class) {
                if (mmkv == null) {
                    if (!initialized) {
                        MMKV.initialize(context);
                        initialized = true;
                    }
                    MMKV store = MMKV.mmkvWithID(name);
                    // Copy the old SharedPreferences of the same name into MMKV only once
                    if (importLegacy && !store.getBoolean("import_sp", false)) {
                        SharedPreferencesProvider legacyProvider = new NamedPreferencesProvider(name, 0);
                        Application application = AppContext.getInstance().application;
                        store.importFromSharedPreferences(application != null ? legacyProvider.getPreferences(application) : null);
                        store.putBoolean("import_sp", true);
                    }
                    // Assigned last, so a reader that skips the lock never sees a store that is
                    // still being imported.
                    mmkv = store;
                }
            }
        }
        return mmkv;
    }
}
