/*
 * One switch that selects the file-writing path from the OS version.
 */
package app.audio.device;

import android.os.Build;

/**
 * Device capabilities that decide how files are written.
 */
public class DeviceUtils {
    /**
     * From Android 10 on, shared music files are written through MediaStore (scoped storage).
     */
    public static boolean useMediaStore() {
        // Q is API level 29; any older device takes the other path.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
