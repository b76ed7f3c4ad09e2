/*
 * Keeps a foreground notification up while rendering runs and takes it down when rendering is
 * done. Callers use the static helpers: startAction launches the service, and sendAction reaches
 * it only while isRunning is true, which onCreate sets and onDestroy clears. Every start command
 * except the complete action rebuilds the notification from the RenderNotifyData extra and posts
 * it again under one fixed id, so each update replaces the same notification. The complete action
 * removes the notification and stops the service.
 */
package com.prisario.ringtone.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lb.library.service.LifecycleService;
import com.prisario.ringtone.activity.AudioRenderActivity;
import com.prisario.ringtone.entity.RenderNotifyData;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * Foreground service that keeps the render queue alive and shows its progress.
 * "ACTION_UPDATE_NOTIFICATION" shows (or updates) the notification with the RenderNotifyData
 * extra; "ACTION_COMPlETE_NOTIFICATION" takes it down and stops the service.
 */
public class RenderService extends LifecycleService {
    public static final String ACTION_UPDATE_NOTIFICATION = "ACTION_UPDATE_NOTIFICATION";
    public static final String ACTION_COMPLETE_NOTIFICATION = "ACTION_COMPlETE_NOTIFICATION";
    public static final String EXTRA_DATA = "data";
    private static final String CHANNEL_ID = "render";
    private static final int NOTIFICATION_ID = 0x52454e;

    /**
     * Set by the service lifecycle and read by sendAction from any thread; volatile lets a caller
     * see the latest value without locking.
     */
    public static volatile boolean isRunning;
    /**
     * Reset to false in onDestroy, so a new run of the service starts with it off.
     */
    public static volatile boolean runInBackground;

    /**
     * Delivers an action to the running service; does nothing while it is not running.
     */
    public static void sendAction(Context context, String action, RenderNotifyData data) {
        // Because of this guard, an update sent after the service has stopped cannot restart it
        // through startService; the update is dropped instead.
        if (context == null || !isRunning) {
            return;
        }
        // startService can throw, for example when the app is in the background on newer Android;
        // the failure is only logged.
        try {
            context.startService(createIntent(context, action, data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the service (in the foreground from O on) and delivers the action to it.
     */
    public static void startAction(Context context, String action, RenderNotifyData data) {
        Intent intent = createIntent(context, action, data);
        try {
            // A service started this way from O on must call startForeground soon, and
            // onStartCommand does that for every action except the complete action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Intent createIntent(Context context, String action, RenderNotifyData data) {
        Intent intent = new Intent(context, RenderService.class);
        intent.setAction(action);
        // With no data the extra is left out, and the notification falls back to the app name as
        // its title.
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        return intent;
    }

    @Override
    public void onCreate() {
        // Set before super so that a sendAction arriving during creation already finds the service
        // running.
        isRunning = true;
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as an update with no data.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_COMPLETE_NOTIFICATION.equals(action)) {
            // Passing true also removes the notification when the service leaves the foreground
            // state.
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        RenderNotifyData data = intent != null ? (RenderNotifyData) intent.getSerializableExtra(EXTRA_DATA) : null;
        // Reusing NOTIFICATION_ID replaces the posted notification in place instead of adding a
        // new one.
        startForeground(NOTIFICATION_ID, buildNotification(data));
        // If the process is killed, the service is not recreated, so no stale progress
        // notification comes back.
        return START_NOT_STICKY;
    }

    private Notification buildNotification(RenderNotifyData data) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from O on; the channel is created once, and later calls
        // find it by CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null
                && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = new Intent(this, AudioRenderActivity.class);
        // NEW_TASK is needed because the start does not come from an activity; SINGLE_TOP reuses
        // an AudioRenderActivity that is already on top.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is only passed from M on, since the flag does not exist on older
        // versions.
        int piFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notify_icon)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, piFlags));
        if (data != null) {
            builder.setContentTitle(data.name);
            builder.setContentText(data.status);
            // Progress is measured against a maximum of 100 and the bar is determinate; for
            // example, progress 45 fills 45 percent of the bar.
            builder.setProgress(100, data.progress, false);
        } else {
            builder.setContentTitle(getString(R.string.app_name));
        }
        return builder.build();
    }

    @Override
    public void onDestroy() {
        // Cleared before super, so a sendAction that races with teardown already sees the service
        // as gone.
        isRunning = false;
        runInBackground = false;
        super.onDestroy();
    }
}
