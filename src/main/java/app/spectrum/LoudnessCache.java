/*
 * Lazily created process-wide map from file path to a stored float value, read with a 0 default.
 */
package app.spectrum;

import app.base.StringUtils;

import java.util.HashMap;

public class LoudnessCache {
    public static volatile LoudnessCache instance;
    public HashMap<String, Float> levels = new HashMap<>();

    public static LoudnessCache getInstance() {
        // Double-checked locking; the volatile field makes the second check see a completed
        // instance.
        if (instance == null) {
            synchronized (LoudnessCache.class) {
                if (instance == null)
                    instance = new LoudnessCache();
            }
        }
        return instance;
    }

    public float getLoudness(String path) {
        // A blank path, or a path with no entry, reads as 0.
        if (StringUtils.isBlank(path)) return 0;
        Float l = levels.get(path);
        return l != null ? l : 0;
    }
}
