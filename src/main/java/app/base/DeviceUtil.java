/*
 * Tests whether the lowercased device manufacturer contains the given name, so a name with
 * capitals never matches.
 */
package app.base;

import android.os.Build;

public class DeviceUtil {
    public static int state;

    public static boolean isManufacturer(String name) {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer != null && manufacturer.toLowerCase().contains(name);
    }
}
