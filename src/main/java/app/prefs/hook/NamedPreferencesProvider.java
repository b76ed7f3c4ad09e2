/*
 * Opens a named SharedPreferences file in private mode. The flags passed to the constructor are
 * not kept, so MODE_PRIVATE is used in every case.
 */
package app.prefs.hook;

import android.content.Context;
import android.content.SharedPreferences;

public class NamedPreferencesProvider implements SharedPreferencesProvider {
    public final String name;

    public NamedPreferencesProvider(String name, int flags) {
        this.name = name;
    }

    @Override
    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
