/*
 * A lazily created singleton that registers itself for the Application's activity callbacks. It
 * keeps the live activity list and started and resumed counters. Each callback updates that state
 * first and then dispatches one snapshot through dispatchLifecycleEvent to three listener lists.
 * init must run before any counts are meaningful, and it resets state whenever a different
 * Application is passed.
 */
package app.base;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide holder of the Application, the live activities and the listeners told about
 * activity and service lifecycle changes.
 * Event codes: 1 created, 2 started, 3 resumed, 4 paused, 5 stopped, 6 destroyed (activities),
 * 7 service created, 8 service destroyed.
 */
public class AppContext implements Application.ActivityLifecycleCallbacks {
    /**
     * volatile, so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile AppContext instance;

    public Application application;
    public Context context;
    public boolean initialized;
    public boolean debug;
    public boolean logLifecycle;
    /**
     * Guarded by synchronizing on the list itself, both in the callbacks and in dispatch.
     */
    public final List<Activity> activities = new ArrayList<>();
    /**
     * Holds any object. Dispatch calls it through whichever of the two listener interfaces it
     * implements, and both if it implements both.
     */
    public final List<Object> listeners = new CopyOnWriteArrayList<>();
    public final List<ActivityCountListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    public final List<ActivityStateListener> callbacks = new CopyOnWriteArrayList<>();
    public final AtomicInteger serviceCount = new AtomicInteger();
    /**
     * Incremented on start and decremented on stop, so it counts activities currently started;
     * resumedCount does the same for resume and pause.
     */
    public int startedCount;
    public int resumedCount;

    public static AppContext getInstance() {
        if (instance == null) {
            synchronized (AppContext.class) {
                if (instance == null) {
                    instance = new AppContext();
                }
            }
        }
        return instance;
    }

    public static AppContext get() {
        return getInstance();
    }

    /**
     * Only the first call for an application stores it and runs the callback; later calls with the
     * same application do nothing. A new Application (a new process, or a new test under
     * Robolectric) starts from no activities and an uninitialised state.
     */
    public void init(Application app, AppInitCallback callback) {
        synchronized (this) {
            // Compared by identity, so repeat calls from several entry points register the
            // callbacks only once.
            if (application == app) {
                return;
            }
            synchronized (activities) {
                activities.clear();
            }
            initialized = false;
            application = app;
            context = app.getApplicationContext();
            app.registerActivityLifecycleCallbacks(this);
        }
        // The callback runs outside the lock, so it may call back into this object without
        // deadlock.
        if (callback != null) {
            callback.onApplicationCreate(app);
        }
    }

    public void register(Service service, AppInitCallback callback) {
        // A service goes through the same init, so whichever component starts first sets up the
        // process.
        init(service.getApplication(), callback);
    }

    public void dispatchLifecycleEvent(Object source, int code) {
        // A new snapshot per event, so a listener that keeps it never sees later changes.
        ActivityCounts counts = new ActivityCounts();
        counts.type = code;
        synchronized (activities) {
            counts.count = activities.size();
        }
        counts.started = startedCount;
        counts.resumed = resumedCount;
        // Non-Context sources fall back to the application context.
        counts.context = source instanceof Context ? (Context) source : context;
        ActivityEvent event = new ActivityEvent();
        event.state = code;
        event.context = source;
        for (Object listener : listeners) {
            if (listener instanceof ActivityCountListener) {
                ((ActivityCountListener) listener).onStateChanged(counts);
            }
            // Despite its name, onActivityDestroyed receives every event code, not just 6.
            if (listener instanceof ActivityStateListener) {
                ((ActivityStateListener) listener).onActivityDestroyed(event);
            }
        }
        // Each event goes first to the general list, then to the count listeners, then to the
        // state listeners.
        for (ActivityCountListener listener : lifecycleListeners) {
            listener.onStateChanged(counts);
        }
        for (ActivityStateListener listener : callbacks) {
            listener.onActivityDestroyed(event);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            activities.add(activity);
        }
        // The activity is added before dispatch, so the snapshot's count already includes it.
        dispatchLifecycleEvent(activity, 1);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        dispatchLifecycleEvent(activity, 2);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
        dispatchLifecycleEvent(activity, 3);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedCount--;
        dispatchLifecycleEvent(activity, 4);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        dispatchLifecycleEvent(activity, 5);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
        // The activity is removed before dispatch, so the count already excludes it.
        dispatchLifecycleEvent(activity, 6);
    }

    public interface AppInitCallback {
        void onApplicationCreate(Application application);
    }

    public interface ActivityCountListener {
        void onStateChanged(ActivityCounts counts);
    }

    public interface ActivityStateListener {
        void onActivityDestroyed(ActivityEvent event);
    }

    /** The event code and the counts after it: live activities, started and resumed ones. */
    public static class ActivityCounts {
        public int type;
        public int count;
        public int started;
        public int resumed;
        public Context context;
    }

    public static class ActivityEvent {
        public int state;
        public Object context;
    }
}
