/*
 * Holds a context and the NotificationManager looked up from it once at construction, for
 * subclasses to reuse.
 */
package app.notification.remote;

import android.app.NotificationManager;
import android.content.Context;

public abstract class BaseNotifier {
    public Context context;
    public NotificationManager manager;

    public BaseNotifier(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
