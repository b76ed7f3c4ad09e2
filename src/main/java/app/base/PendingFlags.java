/*
 * Supplies PendingIntent flags by API level and a shared string-keyed map of cached objects.
 */
package app.base;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class PendingFlags {
    public static final Map<String, Object> cache = new HashMap();

    // FLAG_UPDATE_CURRENT, plus FLAG_IMMUTABLE on Android 12 and later
    public static int pendingIntentFlags() {
        return Build.VERSION.SDK_INT >= 31 ? 201326592 : 134217728;
    }

    /**
     * With remove true the entry is taken out, so a later call for that key returns null.
     */
    public static Object takeCached(String key, boolean remove) {
        if (remove) {
            return cache.remove(key);
        }
        return cache.get(key);
    }
}
