/*
 * Renders the notification for the extra item alone: one row with its title, artist and a
 * play/pause button, with theme-dependent colors, used for both the collapsed and expanded forms.
 */
package app.notification.remote;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import app.util.AppUtils;

import music.mixer.audio.effect.dj.mixer.R;

public class BasicNotificationViews implements NotificationViewFactory {

    @Override
    public RemoteViews createSmallView(Context context, NotificationState state) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notify_layout_small);
        // With no valid extra item the row is hidden (GONE) and no click intent is attached.
        if (state.hasExtraItem()) {
            remoteView.setViewVisibility(R.id.notify_layout_1, View.VISIBLE);
            // The button sends the ACTION_PLAY_PAUSE_BEAT action built by AppUtils; its icon shows
            // pause while extraPlaying is true and play otherwise.
            remoteView.setOnClickPendingIntent(R.id.notify_play_pause_1, AppUtils.createPlayPauseIntent(context, "ACTION_PLAY_PAUSE_BEAT"));
            remoteView.setTextViewText(R.id.notify_text_1, (state.hasExtraItem() && state.extraItem.title != null) ? state.extraItem.title : "Track");
            remoteView.setTextViewText(R.id.notify_sub_text_1, " - " + ((state.hasExtraItem() && state.extraItem.artist != null) ? state.extraItem.artist : "Unknown"));
            remoteView.setImageViewResource(R.id.notify_play_pause_1, state.extraPlaying ? R.drawable.selector_notification_pause : R.drawable.selector_notification_play);
        } else {
            remoteView.setViewVisibility(R.id.notify_layout_1, View.GONE);
        }
        int iconColor;
        // Dark theme uses white text with a more transparent white subtitle; light theme uses
        // near-black with a lighter subtitle, and the icon tint follows the title color.
        if (state.darkTheme) {
            iconColor = 0xFFFFFFFF;
            remoteView.setTextColor(R.id.notify_text_1, 0xFFFFFFFF);
            remoteView.setTextColor(R.id.notify_sub_text_1, 0xB3FFFFFF);
        } else {
            iconColor = 0xDE000000;
            remoteView.setTextColor(R.id.notify_text_1, 0xDE000000);
            remoteView.setTextColor(R.id.notify_sub_text_1, 0x80000000);
        }
        remoteView.setInt(R.id.notify_play_pause_1, "setColorFilter", iconColor);
        return remoteView;
    }

    @Override
    public RemoteViews createLargeView(Context context, NotificationState state) {
        // The expanded view reuses the small layout, so expanding shows the same single row.
        return createSmallView(context, state);
    }
}
