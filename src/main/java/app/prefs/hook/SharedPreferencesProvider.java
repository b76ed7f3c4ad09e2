/*
 * Supplies the SharedPreferences instance that SharedPreferenceHelper reads and writes, given a
 * Context.
 */
package app.prefs.hook;

import android.content.Context;
import android.content.SharedPreferences;

public interface SharedPreferencesProvider {
    SharedPreferences getPreferences(Context context);
}
