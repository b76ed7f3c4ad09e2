/*
 * Lazily creates one shared holder under a class lock. Its preferences and editor start null and
 * must be assigned before SafDocuments reads them.
 */
package app.storage.util;

import android.content.SharedPreferences;

public class PreferenceHolder {

    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public static PreferenceHolder instance;

    public static synchronized PreferenceHolder getInstance() {
        if(instance == null) {
            instance = new PreferenceHolder();
        }
        return instance;
    }
}
