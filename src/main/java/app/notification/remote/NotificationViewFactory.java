/*
 * Builds the collapsed and expanded RemoteViews of the notification from the current
 * NotificationState.
 */
package app.notification.remote;

import android.content.Context;
import android.widget.RemoteViews;

public interface NotificationViewFactory {
    RemoteViews createSmallView(Context context, NotificationState state);
    RemoteViews createLargeView(Context context, NotificationState state);
}
