/*
 * Static state shared across QueuedWorkClearingCallback calls: the cached finisher collection, and
 * whether the lookup may still be attempted.
 */
package app.prefs.hook;

import java.util.Collection;

public class QueuedWorkHolder {


    public static Collection<Runnable> pendingWork = null;
    public static boolean hookAvailable = true;
}
