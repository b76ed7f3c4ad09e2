/*
 * Process-wide singleton holding a map from string keys to ConfigLoader, created lazily with
 * double-checked locking on the volatile instance field.
 */
package online.torranor;

import java.util.HashMap;
import java.util.Map;

public class ConfigCache {

    public final Map<String, ConfigLoader> entries;
    public static volatile ConfigCache instance;

    public static ConfigCache getInstance() {
        if (instance == null) {
            synchronized (ConfigCache.class) {
                if (instance == null) {
                    instance = new ConfigCache();
                }
            }
        }
        return instance;
    }

    public ConfigCache() {
        entries = new HashMap<>();
    }

}
