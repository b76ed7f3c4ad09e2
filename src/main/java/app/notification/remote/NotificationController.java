/*
 * Keeps the shared NotificationState, takes item and playing updates from callers, and builds the
 * ongoing notification from that state. Each setter writes the state, then refreshNotification
 * asks RecordService either to update the notification or, when nothing is left to show and the
 * service is running, to exit. buildNotification picks a view factory from the state flags, makes
 * sure the notification channel exists, and attaches the collapsed and expanded custom views. The
 * theme flag is set once, in the constructor.
 */
package app.notification.remote;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.privacy.AndroidUtils;
import app.util.AppUtils;

import androidx.core.app.NotificationCompat;

import com.prisario.mix.activity.WelcomeActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.service.RecordService;

import app.base.AppContext;
import app.base.PendingFlags;
import app.base.ToastUtils;

import java.util.ArrayList;

import music.mixer.audio.effect.dj.mixer.R;

public class NotificationController {
    /**
     * Final and passed to the factories by reference, so buildNotification renders whatever the
     * most recent setter calls left in it.
     */
    public final NotificationState state = new NotificationState();
    public BaseNotifier notifier;
    public final Context context;

    public NotificationController() {
        // The context comes from the AppContext singleton, which must already hold a context when
        // this controller is constructed, since the next line uses it at once.
        this.context = AppContext.getInstance().context;
        this.state.darkTheme = isDarkTheme(context.getResources().getConfiguration());
    }

    public Notification buildNotification() {
        // The notifier is created on the first build and reused afterwards, so the
        // NotificationManager is looked up only once.
        if (this.notifier == null) {
            this.notifier = new DefaultNotifier(this.context);
        }
        BaseNotifier notifier = this.notifier;
        NotificationState state = this.state;
        NotificationViewFactory factory;
        // extraMode takes precedence over active; with neither set, the standard two-item views
        // are used.
        if (state.extraMode) {
            factory = new BasicNotificationViews();
        } else if (state.active) {
            factory = new MixedNotificationViews();
        } else {
            factory = new StandardNotificationViews();
        }
        Context notifierContext = notifier.context;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(notifierContext, notifierContext.getPackageName());
        int sdkInt = Build.VERSION.SDK_INT;
        // Channels exist only from API 26, and the channel is created only when the lookup by id
        // finds none. Older versions instead get setDefaults(0), which turns off default sound,
        // vibration and lights.
        if (sdkInt >= 26) {
            if (notifier.manager.getNotificationChannel("record_channel_id") == null) {
                NotificationChannel channel = new NotificationChannel("record_channel_id", "Dj Music", 2);
                channel.setLockscreenVisibility(1);
                channel.setShowBadge(false);
                notifier.manager.createNotificationChannel(channel);
            }
            builder.setChannelId("record_channel_id");
        } else {
            builder.setDefaults(0);
        }
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        builder.setCustomContentView(factory.createSmallView(notifier.context, state));
        builder.setCustomBigContentView(factory.createLargeView(notifier.context, state));
        // Tapping the notification opens the launcher activity without the entry ad
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.putExtra("hideEnterAd", true);
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setClass(notifierContext, WelcomeActivity.class);
        intent.setFlags(270532640);
        // Using the current time as the request code usually gives each build a distinct
        // PendingIntent instead of reusing an earlier one with the same intent.
        builder.setContentIntent(PendingIntent.getActivity(notifierContext, (int) System.currentTimeMillis(), intent, PendingFlags.pendingIntentFlags()));
        builder.setSmallIcon(R.drawable.notify_icon);
        builder.setOngoing(true);
        builder.setContentTitle(notifierContext.getString(R.string.app_name));
        builder.setPriority(2);
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(false);
        builder.setOnlyAlertOnce(false);
        if (sdkInt >= 21) {
            builder.setCategory("service");
            builder.setVisibility(1);
        }
        builder.setNumber(0);
        return builder.build();
    }

    /**
     * Decides whether the notification text should be light, either from the night mode
     * or from the text color of a default system notification.
     */
    public final boolean isDarkTheme(Configuration configuration) {
        // From API 29 the answer comes directly from bit 32 of the configuration's uiMode.
        if (AndroidUtils.isSdkAtLeast(29)) {
            return (configuration.uiMode & 32) == 32;
        }
        // Black is the fallback, so an exception, a null contentView or an empty view list all
        // yield false.
        int color = 0xFF000000;
        try {
            // Builds a throwaway default notification, inflates its standard layout and collects
            // its text views to read the system's own text color.
            Notification notification = new Notification.Builder(this.context).build();
            if (notification.contentView != null) {
                View stubView = LayoutInflater.from(this.context).inflate(notification.contentView.getLayoutId(), null);
                ArrayList<TextView> textViews = new ArrayList<>();
                ToastUtils.collectViews(stubView, new ViewCollector(textViews));
                float maxTextSize = 0;
                int largestColor = 0xFF000000;
                boolean titleFound = false;
                // A view with the title id wins outright; until one is found, the loop keeps the
                // color of the strictly largest text seen so far. Example: sizes 14 then 16 with
                // no title pick the color of the 16 view, and a later view of equal size does not
                // replace it.
                for (TextView textView : textViews) {
                    if (textView.getId() == android.R.id.title) {
                        color = textView.getCurrentTextColor();
                        titleFound = true;
                        break;
                    }
                    float textSize = textView.getTextSize();
                    if (textSize > maxTextSize) {
                        maxTextSize = textSize;
                        largestColor = textView.getCurrentTextColor();
                    }
                }
                if (!titleFound) {
                    color = largestColor;
                }
            }
        } catch (Exception ignored) {}
        // Light means every RGB channel is at least 204, with alpha ignored: 0xFFDDDDDD (221 each)
        // gives true, while 0xFFDDDD00 gives false.
        return Color.red(color) >= 204 && Color.green(color) >= 204 && Color.blue(color) >= 204;
    }

    /**
     * Position 123 routes to the extra slot and turns extraMode on; 0 is the left item and any
     * other value the right item, and both of these turn extraMode off. An invalid item also
     * clears that side's playing flag.
     */
    public void setAudioItem(int position, AudioItem item) {
        if (position == 123) {
            this.state.extraMode = true;
            this.state.extraItem = item;
        } else {
            this.state.extraMode = false;
            if (position == 0) {
                this.state.leftItem = item;
                if (!AppUtils.isValidItem(item)) {
                    this.state.leftPlaying = false;
                }
            } else {
                this.state.rightItem = item;
                if (!AppUtils.isValidItem(item)) {
                    this.state.rightPlaying = false;
                }
            }
        }
        refreshNotification();
    }

    /**
     * Same routing as setAudioItem, but the playing flag is then set from the argument, so the
     * value passed in is the one that remains.
     */
    public void setAudioItemPlaying(int position, AudioItem item, boolean playing) {
        if (position == 123) {
            this.state.extraMode = true;
            this.state.extraItem = item;
            this.state.extraPlaying = playing;
        } else {
            this.state.extraMode = false;
            if (position == 0) {
                this.state.leftItem = item;
                if (!AppUtils.isValidItem(item)) {
                    this.state.leftPlaying = false;
                }
                this.state.leftPlaying = playing;
            } else {
                this.state.rightItem = item;
                if (!AppUtils.isValidItem(item)) {
                    this.state.rightPlaying = false;
                }
                this.state.rightPlaying = playing;
            }
        }
        refreshNotification();
    }

    /**
     * Only the playing flag changes, but the call still switches extraMode according to the
     * position before refreshing.
     */
    public void setPlaying(int position, boolean playing) {
        if (position == 123) {
            this.state.extraMode = true;
            this.state.extraPlaying = playing;
        } else {
            this.state.extraMode = false;
            if (position == 0) {
                this.state.leftPlaying = playing;
            } else {
                this.state.rightPlaying = playing;
            }
        }
        refreshNotification();
    }

    public void refreshNotification() {
        // In extra mode only the extra item counts; otherwise either side keeps the notification.
        // With nothing valid to show, ACTION_EXIT is sent only while RecordService.running is
        // true.
        if (this.state.extraMode) {
            if (state.hasExtraItem()) {
                RecordService.sendAction(this.context, "ACTION_UPDATE_NOTIFICATION");
            } else if (RecordService.running) {
                RecordService.sendAction(this.context, "ACTION_EXIT");
            }
        } else if (this.state.hasLeftItem() || state.hasRightItem()) {
            RecordService.sendAction(this.context, "ACTION_UPDATE_NOTIFICATION");
        } else if (RecordService.running) {
            RecordService.sendAction(this.context, "ACTION_EXIT");
        }
    }
}
