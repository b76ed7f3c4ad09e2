/*
 * Renders the notification when NotificationController has state.active set and extraMode clear.
 * The small view shows one item, and the large view puts the item chosen by state.mode in the
 * first row and the other item in a dimmer second row. The only click target is the first
 * play/pause button, which always fires the AppUtils auto-mix intent, whichever item it sits
 * beside. Text colors switch on state.darkTheme.
 */
package app.notification.remote;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import app.util.AppUtils;

import music.mixer.audio.effect.dj.mixer.R;

public class MixedNotificationViews implements NotificationViewFactory {

    @Override
    public RemoteViews createSmallView(Context context, NotificationState state) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notify_layout_small);
        // The click intent is set before any branching, so it stays attached even when the row is
        // hidden.
        remoteView.setOnClickPendingIntent(R.id.notify_play_pause_1, AppUtils.createAutoMixPendingIntent(context));
        // Left is shown only when mode is 0; in any other mode, or with no valid left item, the
        // right item is used if it is valid. Example: mode 1 with only a left item loaded hides
        // the row entirely.
        if (state.hasLeftItem() && state.mode == 0) {
            remoteView.setViewVisibility(R.id.notify_layout_1, View.VISIBLE);
            remoteView.setTextViewText(R.id.notify_text_1, state.getLeftTitle());
            remoteView.setTextViewText(R.id.notify_sub_text_1, " - " + state.getLeftArtist());
            // The icon reflects leftPlaying, while the click still goes to the auto-mix intent set
            // above.
            remoteView.setImageViewResource(R.id.notify_play_pause_1, state.leftPlaying ? R.drawable.selector_notification_pause : R.drawable.selector_notification_play);
        } else if (state.hasRightItem()) {
            remoteView.setViewVisibility(R.id.notify_layout_1, View.VISIBLE);
            remoteView.setTextViewText(R.id.notify_text_1, state.getRightTitle());
            remoteView.setTextViewText(R.id.notify_sub_text_1, " - " + state.getRightArtist());
            remoteView.setImageViewResource(R.id.notify_play_pause_1, state.rightPlaying ? R.drawable.selector_notification_pause : R.drawable.selector_notification_play);
        } else {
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
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notify_layout_large);
        remoteView.setOnClickPendingIntent(R.id.notify_play_pause_1, AppUtils.createAutoMixPendingIntent(context));
        // Unlike the small view, the first row needs an exact mode match: mode 0 shows left, mode
        // 1 shows right, and any other mode hides the row.
        if (state.mode == 0 && state.hasLeftItem()) {
            remoteView.setViewVisibility(R.id.notify_layout_1, View.VISIBLE);
            remoteView.setTextViewText(R.id.notify_text_1, state.getLeftTitle());
            remoteView.setTextViewText(R.id.notify_sub_text_1, " - " + state.getLeftArtist());
            remoteView.setImageViewResource(R.id.notify_play_pause_1, state.leftPlaying ? R.drawable.selector_notification_pause : R.drawable.selector_notification_play);
        } else if (state.mode == 1 && state.hasRightItem()) {
            remoteView.setViewVisibility(R.id.notify_layout_1, View.VISIBLE);
            remoteView.setTextViewText(R.id.notify_text_1, state.getRightTitle());
            remoteView.setTextViewText(R.id.notify_sub_text_1, " - " + state.getRightArtist());
            remoteView.setImageViewResource(R.id.notify_play_pause_1, state.rightPlaying ? R.drawable.selector_notification_pause : R.drawable.selector_notification_play);
        } else {
            remoteView.setViewVisibility(R.id.notify_layout_1, View.GONE);
        }
        // The second row shows the item the first row did not pick, and it sets only text, with no
        // icon or click. Example: mode 0 with only a right item hides row one and shows the right
        // item in row two.
        if (state.mode == 0 && state.hasRightItem()) {
            remoteView.setViewVisibility(R.id.notify_layout_2, View.VISIBLE);
            remoteView.setTextViewText(R.id.notify_text_2, state.getRightTitle());
            remoteView.setTextViewText(R.id.notify_sub_text_2, " - " + state.getRightArtist());
        } else if (state.mode == 1 && state.hasLeftItem()) {
            remoteView.setViewVisibility(R.id.notify_layout_2, View.VISIBLE);
            remoteView.setTextViewText(R.id.notify_text_2, state.getLeftTitle());
            remoteView.setTextViewText(R.id.notify_sub_text_2, " - " + state.getLeftArtist());
        } else {
            // Only this fallback touches notify_play_pause_2, making it INVISIBLE before the whole
            // second row is hidden.
            remoteView.setViewVisibility(R.id.notify_play_pause_2, View.INVISIBLE);
            remoteView.setViewVisibility(R.id.notify_layout_2, View.GONE);
        }
        int iconColor;
        // In both themes the second-row text has lower alpha than the first row (for example
        // 0x80FFFFFF against 0xFFFFFFFF), which marks it as the secondary item.
        if (state.darkTheme) {
            iconColor = 0xFFFFFFFF;
            remoteView.setTextColor(R.id.notify_text_1, 0xFFFFFFFF);
            remoteView.setTextColor(R.id.notify_text_2, 0x80FFFFFF);
            remoteView.setTextColor(R.id.notify_sub_text_1, 0xB3FFFFFF);
            remoteView.setTextColor(R.id.notify_sub_text_2, 0x66FFFFFF);
        } else {
            iconColor = 0xDE000000;
            remoteView.setTextColor(R.id.notify_text_1, 0xDE000000);
            remoteView.setTextColor(R.id.notify_text_2, 0x4D000000);
            remoteView.setTextColor(R.id.notify_sub_text_1, 0x80000000);
            remoteView.setTextColor(R.id.notify_sub_text_2, 0x33000000);
        }
        // Only the first icon is tinted, matching the only icon this factory sets.
        remoteView.setInt(R.id.notify_play_pause_1, "setColorFilter", iconColor);
        return remoteView;
    }
}
