/*
 * Picks the MediaStore volume name for a file path and reports whether the app has broad
 * external-storage access.
 */
package app.storage.util;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.util.AppUtils;

public class StorageVolumes {

    public static String getVolumeForPath(Context context, String path){
        String primaryVolName = null;
        String secondaryVolName = null;
        // A name containing primary is kept as the primary volume, and among other names the last
        // one listed wins; this call needs API 29.
        for (String volName : MediaStore.getExternalVolumeNames(context)) {
            if(volName.contains("primary")) {
                primaryVolName = volName;
            }else{
                secondaryVolName = volName;
            }
        }
        String sdCardRoot = AppUtils.getSecondaryStoragePath(context);
        // Paths outside the secondary root, or any path when no such root exists, map to the
        // primary volume.
        if(TextUtils.isEmpty(sdCardRoot) || !path.startsWith(sdCardRoot)) {
            return primaryVolName;
        }
        return secondaryVolName;
    }

    public static boolean hasFullStorageAccess(){
        // True with legacy external storage or all-files access; these checks need API 29 and 30.
        return Environment.isExternalStorageLegacy() || Environment.isExternalStorageManager();
    }
}
