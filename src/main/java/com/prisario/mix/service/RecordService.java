/*
 * sendAction routes every request through onStartCommand, starting the service first when needed.
 * onCreate posts the notification at once, and the actions then toggle the decks, the visualizer
 * or the crossfader on the AudioEngine singleton. Internal recording re-posts the same
 * notification with the media projection type before it obtains the projection. The running flag
 * is shared across threads to choose between a plain start and a foreground start.
 */
package com.prisario.mix.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.lb.library.service.LifecycleService;

import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.record.ProjectionRecorder;
import app.audio.mixer.stream.record.RecordController;
import app.base.Logger;
import app.base.MainHandler;
import app.service.RecordServiceTask;

/**
 * Foreground service behind the ongoing DJ notification. It keeps the decks, the auto mix and the
 * beat player alive in the background, takes the notification's play/pause actions, and hosts the
 * internal-audio recording, which needs a foreground service of type media projection.
 */
public class RecordService extends LifecycleService {
    public static final String ACTION_RECORD_INTERNAL = "ACTION_RECORD_INTERNAL";
    public static final String ACTION_UPDATE_NOTIFICATION = "ACTION_UPDATE_NOTIFICATION";
    public static final String ACTION_EXIT = "ACTION_EXIT";
    public static final String ACTION_PLAY_PAUSE_1 = "ACTION_PLAY_PAUSE_1";
    public static final String ACTION_PLAY_PAUSE_2 = "ACTION_PLAY_PAUSE_2";
    public static final String ACTION_PLAY_PAUSE_AUTO_MIX = "ACTION_PLAY_PAUSE_AUTO_MIX";
    public static final String ACTION_PLAY_PAUSE_BEAT = "ACTION_PLAY_PAUSE_BEAT";

    /**
     * Both startForeground calls use this id, so the recording call updates the existing
     * notification instead of adding a second one.
     */
    public static final int NOTIFICATION_ID = 1001;

    /**
     * True from onCreate to onDestroy.
     */
    public static volatile boolean running;

    /**
     * Delivers an action to the service. While it is not running it is started as a foreground
     * service, which then posts its notification at once.
     */
    public static void sendAction(Context context, String action) {
        Intent intent = new Intent(context, RecordService.class);
        intent.setAction(action);
        try {
            // An already running service takes the action as a plain start. A stopped one is
            // started as a foreground service, which onCreate promotes at once.
            if (running) {
                context.startService(intent);
            } else {
                ContextCompat.startForegroundService(context, intent);
            }
        } catch (Exception e) {
            // A start refused by the system is logged; the action is then lost.
            Logger.logException("RecordService", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        // Started through startForegroundService, so the notification must be posted right away.
        startForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an action-less intent does nothing; unknown actions also fall through.
        // START_NOT_STICKY keeps the system from restarting the service with a null intent.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return START_NOT_STICKY;
        }
        AudioEngine engine = AudioEngine.getInstance();
        switch (action) {
            case ACTION_RECORD_INTERNAL:
                startInternalRecording(intent);
                break;
            case ACTION_UPDATE_NOTIFICATION:
                // The notification is rebuilt on the main thread through RecordServiceTask.
                MainHandler.getInstance().handler.post(new RecordServiceTask(this));
                break;
            case ACTION_EXIT:
                exit();
                break;
            case ACTION_PLAY_PAUSE_1:
                engine.getChannel(0).togglePlay();
                break;
            case ACTION_PLAY_PAUSE_2:
                engine.getChannel(1).togglePlay();
                break;
            case ACTION_PLAY_PAUSE_AUTO_MIX:
                engine.getVisualizer().pauseOrResume();
                break;
            case ACTION_PLAY_PAUSE_BEAT:
                engine.crossfader.togglePlayPause();
                break;
        }
        return START_NOT_STICKY;
    }

    /**
     * Posts the notification built from the engine's shared notification state and keeps the
     * service in the foreground.
     */
    public void startForegroundNotification() {
        Notification notification = AudioEngine.getInstance().sharedHandler.buildNotification();
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                // From API 29 the playback type is declared explicitly.
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        } catch (Exception e) {
            // A failed promotion is logged; the service keeps running in the background.
            Logger.logException("RecordService", e);
        }
    }

    /**
     * Takes the MediaProjection consent result, promotes the service to a media projection
     * foreground service, and starts the internal recorder on the given folder.
     */
    public void startInternalRecording(Intent intent) {
        // Recording needs API 29, and it needs the engine's controller to be a ProjectionRecorder;
        // otherwise the request is dropped.
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        RecordController controller = AudioEngine.getInstance().getEngine();
        if (!(controller instanceof ProjectionRecorder)) {
            return;
        }
        ProjectionRecorder recorder = (ProjectionRecorder) controller;
        int resultCode = intent.getIntExtra("resultCode", 0);
        Intent resultData = intent.getParcelableExtra("resultData");
        String outputFolder = intent.getStringExtra("outputFolder");
        // Without the consent data no projection can be built, so the request is ignored.
        if (resultData == null) {
            return;
        }
        try {
            // The projection type has to be declared on the foreground service before
            // getMediaProjection is called, so this promotion comes first.
            startForeground(NOTIFICATION_ID, AudioEngine.getInstance().sharedHandler.buildNotification(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION | ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            MediaProjection projection = recorder.getProjectionManager().getMediaProjection(resultCode, resultData);
            recorder.mediaProjection = projection;
            // The recorder needs its projection before start, which writes into outputFolder.
            recorder.start(outputFolder);
        } catch (Exception e) {
            Logger.logException("RecordService", e);
        }
    }

    public void exit() {
        if (Build.VERSION.SDK_INT >= 24) {
            // The notification is removed before stopSelf ends the service.
            stopForeground(STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Cleared so the next sendAction starts the service as a foreground service again.
        running = false;
        super.onDestroy();
    }
}
