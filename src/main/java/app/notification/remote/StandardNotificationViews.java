/*
 * Renders the notification when neither extraMode nor state.active is set. Each item gets a
 * play/pause button wired to AppUtils.createToggleIntent, with true for left and false for right.
 * The small view shows one item and prefers left, while the large view shows both items in
 * independent rows. Colors follow state.darkTheme, and both icons are tinted alike.
 */
package app.notification.remote;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import app.util.AppUtils;

import music.mixer.audio.effect.dj.mixer.R;

public class StandardNotificationViews implements NotificationViewFactory {

    @Override
    public RemoteViews createSmallView(Context context, NotificationState state) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notify_layout_small);
        // Left wins when it is valid, and right is shown only when left is absent; the button's
        // toggle intent and icon follow whichever item is displayed.
        if (state.hasLeftItem()) {
            remoteView.setViewVisibility(R.id.notify_layout_1, View.VISIBLE);
            remoteView.setOnClickPendingIntent(R.id.notify_play_pause_1, AppUtils.createToggleIntent(context, true));
            remoteView.setTextViewText(R.id.notify_text_1, state.getLeftTitle());
            remoteView.setTextViewText(R.id.notify_sub_text_1, " - " + state.getLeftArtist());
            remoteView.setImageViewResource(R.id.notify_play_pause_1, state.leftPlaying ? R.drawable.selector_notification_pause : R.drawable.selector_notification_play);
        } else if (state.hasRightItem()) {
            remoteView.setViewVisibility(R.id.notify_layout_1, View.VISIBLE);
            remoteView.setOnClickPendingIntent(R.id.notify_play_pause_1, AppUtils.createToggleIntent(context, false));
            remoteView.setTextViewText(R.id.notify_text_1, state.getRightTitle());
            remoteView.setTextViewText(R.id.notify_sub_text_1, " - " + state.getRightArtist());
            remoteView.setImageViewResource(R.id.notify_play_pause_1, state.rightPlaying ? R.drawable.selector_notification_pause : R.drawable.selector_notification_play);
        } else {
            // With neither item valid the row is hidden and no click intent is attached.
            remoteView.setViewVisibility(R.id.notify_layout_1, View.GONE);
        }
        int iconColor;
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
        // The large layout holds a second row with its own ids (notify_layout_2, notify_text_2,
        // notify_play_pause_2 and so on).
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notify_layout_large);
        // Each row depends only on its own item, and no mode is consulted. With only a right item,
        // the first row is GONE and the second row carries the right item.
        if (state.hasLeftItem()) {
            remoteView.setViewVisibility(R.id.notify_layout_1, View.VISIBLE);
            remoteView.setOnClickPendingIntent(R.id.notify_play_pause_1, AppUtils.createToggleIntent(context, true));
            remoteView.setTextViewText(R.id.notify_text_1, state.getLeftTitle());
            remoteView.setTextViewText(R.id.notify_sub_text_1, " - " + state.getLeftArtist());
            remoteView.setImageViewResource(R.id.notify_play_pause_1, state.leftPlaying ? R.drawable.selector_notification_pause : R.drawable.selector_notification_play);
        } else {
            remoteView.setViewVisibility(R.id.notify_layout_1, View.GONE);
        }
        if (state.hasRightItem()) {
            remoteView.setViewVisibility(R.id.notify_layout_2, View.VISIBLE);
            // The second button gets its own toggle intent (false), and its icon tracks
            // rightPlaying, independent of the first row.
            remoteView.setOnClickPendingIntent(R.id.notify_play_pause_2, AppUtils.createToggleIntent(context, false));
            remoteView.setTextViewText(R.id.notify_text_2, state.getRightTitle());
            remoteView.setTextViewText(R.id.notify_sub_text_2, " - " + state.getRightArtist());
            remoteView.setImageViewResource(R.id.notify_play_pause_2, state.rightPlaying ? R.drawable.selector_notification_pause : R.drawable.selector_notification_play);
        } else {
            remoteView.setViewVisibility(R.id.notify_layout_2, View.GONE);
        }
        int iconColor;
        // Both rows share the same colors: a full-strength title and a more transparent subtitle,
        // in white for dark theme and near-black otherwise.
        if (state.darkTheme) {
            iconColor = 0xFFFFFFFF;
            remoteView.setTextColor(R.id.notify_text_1, 0xFFFFFFFF);
            remoteView.setTextColor(R.id.notify_text_2, 0xFFFFFFFF);
            remoteView.setTextColor(R.id.notify_sub_text_1, 0xB3FFFFFF);
            remoteView.setTextColor(R.id.notify_sub_text_2, 0xB3FFFFFF);
        } else {
            iconColor = 0xDE000000;
            remoteView.setTextColor(R.id.notify_text_1, 0xDE000000);
            remoteView.setTextColor(R.id.notify_text_2, 0xDE000000);
            remoteView.setTextColor(R.id.notify_sub_text_1, 0x80000000);
            remoteView.setTextColor(R.id.notify_sub_text_2, 0x80000000);
        }
        // Both icons are tinted whichever rows are visible.
        remoteView.setInt(R.id.notify_play_pause_1, "setColorFilter", iconColor);
        remoteView.setInt(R.id.notify_play_pause_2, "setColorFilter", iconColor);
        return remoteView;
    }
}
