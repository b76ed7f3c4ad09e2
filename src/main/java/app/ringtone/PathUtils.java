package app.ringtone;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class PathUtils {
    public static final String[] paths = {"", "", "", ""};

    static {
        new HashSet<>(Arrays.asList(paths));
    }

    /**
     * True when both are null or both name the same absolute path.
     */
    public static boolean isSamePath(File a, File b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.getAbsolutePath().equals(b.getAbsolutePath());
    }

    public static boolean matchesAny(List<String> selectedPaths, File f) {
        boolean matches = false;

        for (String selectedPath : selectedPaths) {
            if (selectedPath.equals(f.getPath())) {
                matches = true;
                break;
            }

            // A file also matches when its parent folder is selected
            if (!f.isDirectory() && f.getParent().equals(selectedPath)) {
                matches = true;
                break;
            }
        }

        return matches;
    }
}
