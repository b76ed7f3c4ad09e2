/*
 * Resolves and caches the app's external files directory, refreshes the mounted storage volumes
 * into StorageHelper.storagePaths, creates and deletes files, and splits paths into name, parent,
 * relative directory and extension. One static lock guards both the directory lookup and
 * createPath, so they never run at the same time. The path helpers are pure string work; of them
 * only exists touches the disk.
 */
package app.base;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.lb.library.storage.StorageHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    public static final Object lock = new Object();

    public static String cachedDirPath;

    public static String getFilesDirPath() {
        // The second null test inside the lock stops two threads that both passed the first test
        // from computing the path twice.
        if (cachedDirPath == null) {
            synchronized (lock) {
                if (cachedDirPath == null) {
                    Application app = AppContext.getInstance().application;
                    String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                    File ret = new File(root + "/Android/data/" + app.getPackageName() + "/files/");
                    try {
                        // Falls back to getExternalFilesDir only when the default directory is
                        // missing and cannot be made; if that returns null, the default path is
                        // cached anyway.
                        if (!ret.exists() && !ret.mkdirs()) {
                            File dir = app.getExternalFilesDir(null);
                            if (dir != null) {
                                ret = dir;
                            }
                        }
                    } catch (Exception ex) {
                        Logger.logException("FileUtil", ex);
                    }
                    cachedDirPath = ret.getAbsolutePath() + "/";
                }
            }
        }
        return cachedDirPath;
    }

    /**
     * Reads every volume path and its state through reflection and keeps the mounted ones; a
     * reflection failure is logged and keeps whatever was collected so far.
     */
    public static List<String> refreshStoragePaths(Context context) {
        List<String> data = StorageHelper.storagePaths;
        data.isEmpty();
        ArrayList<String> mountedPaths = new ArrayList();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        try {
            Method getVolumeList = storageManager.getClass().getMethod("getVolumePaths");
            String[] volumePaths = (String[]) getVolumeList.invoke(storageManager);
            if (!(volumePaths == null)) {
                String path;
                Method getVolumeState = storageManager.getClass().getMethod("getVolumeState", String.class);
                int length = volumePaths.length;
                int i = 0;
                while (i < length) {
                    path = volumePaths[i];
                    if ("mounted".equals((String) getVolumeState.invoke(storageManager, path))) {
                        mountedPaths.add(path);
                    }
                    i += 1;
                }
            }
        } catch (Exception ex) {
            Logger.logException("FileUtil", ex);
        }
        String genericRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The primary storage root always ends up first and once: [/mnt/sd, /storage/emulated/0]
        // becomes [/storage/emulated/0, /mnt/sd], and an empty result becomes just the root.
        if (mountedPaths.isEmpty()) {
            mountedPaths.add(genericRoot);
        } else {
            mountedPaths.remove(genericRoot);
            mountedPaths.add(0, genericRoot);
        }
        // The shared list is refilled in place, while the caller gets the separate local list.
        List<String> storagePaths = StorageHelper.storagePaths;
        storagePaths.clear();
        storagePaths.addAll(mountedPaths);
        return mountedPaths;
    }

    public static void createPath(String filePath, boolean recreateIfExists) {
        synchronized (lock) {
            File file = new File(filePath);
            // A trailing separator means a directory is made with mkdir rather than an empty file.
            boolean isDirItem = filePath.endsWith(File.separator);
            if (file.exists()) {
                if (recreateIfExists) {
                    file.delete();
                } else {
                    return;
                }
            }
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            try {
                if (isDirItem) {
                    file.mkdir();
                } else {
                    file.createNewFile();
                }
            } catch (IOException e) {
                Logger.logException("FileUtil", e);
            }
        }
    }

    /**
     * Children are deleted first because File.delete removes only empty directories; entries that
     * are missing or not writable are skipped along with their contents.
     */
    public static void deleteRecursively(File f) {
        if (f != null && f.exists() && f.canWrite()) {
            if (f.isDirectory()) {
                File[] children = f.listFiles();
                if (children != null) {
                    File[] entries = children;
                    for (File c : entries) {
                        deleteRecursively(c);
                    }
                }
            }
            f.delete();
        }
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Example: "/music/song.mp3" without extension gives "song"; in "/a.b/c" the only dot lies
     * before the name, so the whole name "c" is kept.
     */
    public static String getFileName(String path, boolean withExtension) {
        String ret = "";
        if (TextUtils.isEmpty(path)) {
            return ret;
        }

        boolean isDirItem = path.endsWith(File.separator);
        if (isDirItem) {
            return ret;
        }

        int end = path.lastIndexOf('.');
        int string_start = path.lastIndexOf(File.separatorChar);
        if (string_start < 0 || string_start == path.length() - 1) {
            // no separator: the name starts at the first character
            string_start = -1;
        }
        if (withExtension) {
            end = path.length();
        }
        else if (end <= string_start) {
            end = path.length();
        }
        return path.substring(string_start + 1, end);
    }


    public static String getFileNameWithoutExtension(String path) {
        return getFileName(path, false);
    }

    /**
     * The search starts two characters before the end to skip a trailing separator: "/a/b/" and
     * "/a/b" both give "/a", while "/a" gives an empty string.
     */
    public static String getParentPath(String path) {
        String ret = "";
        if (TextUtils.isEmpty(path)) {
            return ret;
        }

        int count = path.length();
        if (count < 2) {
            return ret;
        }

        int index = path.lastIndexOf(File.separator, count - 2);
        if (index >= 0) {
            return path.substring(0, index);
        }
        return ret;
    }

    /**
     * With root "/storage/emulated/0", "/storage/emulated/0/Music/Rock/a.mp3" gives "Music/Rock";
     * a file directly in the root, or any path outside it, is returned unchanged.
     */
    public static String getRelativeDirectory(String path) {
        if (path == null) {
            return path;
        }
        final String external = Environment.getExternalStorageDirectory().getAbsolutePath();
        final String SEP = File.separator;

        String prefix = external + SEP;
        if (!path.startsWith(prefix)) {
            return path;
        }

        int start = prefix.length();
        int last = path.lastIndexOf(File.separatorChar);
        if (last <= start) {
            return path;
        }

        return path.substring(start, last);
    }

    public static String getFileExtension(String path, boolean withDot) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (path.endsWith(File.separator) || path.endsWith(".")) {
            return "";
        }

        int start = path.lastIndexOf('.');
        if (start < 0) {
            return "";
        }

        int separator = path.lastIndexOf(File.separatorChar);
        // A dot inside a directory name, or one starting the file name as in "/x/.nomedia", means
        // no extension; "/a/Song.MP3" gives "mp3", or ".mp3" with the dot.
        if (separator > start || ++separator == start) {
            return "";
        }

        return path.substring(withDot ? start : start + 1).toLowerCase();
    }
}
