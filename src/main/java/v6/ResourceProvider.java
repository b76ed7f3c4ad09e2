/*
 * A single static slot: resources stays null until a caller stores it, and every reader then
 * shares that same instance.
 */
package v6;

import android.content.res.Resources;

/**
 * Keeps the application's Resources once they have been looked up, for rows bound again and again.
 */
public final class ResourceProvider {
    public static final ResourceCache cache = new ResourceCache();

    public static final class ResourceCache {
        public Resources resources;
    }
}
