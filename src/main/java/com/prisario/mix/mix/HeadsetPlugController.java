/*
 * Listens for the system broadcast that audio is about to become noisy, such as when a wired
 * headset is pulled out. If the "key_bluetooth_auto_stop" preference is on, it pauses every deck,
 * each matching gain entry and the crossfader's player, then tells registered listeners on the
 * main thread. A lazily created singleton registers itself with the application when it is
 * constructed, so the first getInstance call is what starts listening.
 */
package com.prisario.mix.mix;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.Deck;
import app.audio.system.MusicPlayer;
import app.audio.system.PlaybackController;
import app.base.AppContext;
import app.base.Logger;
import app.misc.RecordPreferences;
import d.f.b.thread.AppConfig;
import d.f.b.thread.MainThreadHandler;

import java.util.ArrayList;

public class HeadsetPlugController extends BroadcastReceiver {

    public interface HeadsetNoisyListener {
        /**
         * 拔出有线耳机时触发
         */
        void onHeadsetUnplugged();
    }

    /**
     * Raw list that notifyListeners casts to HeadsetNoisyListener. Any other element type fails
     * with ClassCastException only when listeners are notified.
     */
    public final ArrayList listeners = new ArrayList<>();
    @SuppressLint("StaticFieldLeak")
    public static HeadsetPlugController instance;

    /**
     * Builds the instance from the application in AppContext on the first call. Later calls return
     * that same object.
     */
    public static HeadsetPlugController getInstance() {
        if (instance == null) {
            synchronized (HeadsetPlugController.class) {
                if (instance == null) {
                    instance = new HeadsetPlugController(AppContext.getInstance().application);
                }
            }
        }
        return instance;
    }

    public final Context context;

    public HeadsetPlugController(Application application) {
        this.context = application;
        application.registerReceiver(this, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    public boolean isPaused;

    //耳机断开时按设置暂停所有播放
    public void onReceive(final Context context, Intent intent) {
        if (intent == null)
            return;

        final String action = intent.getAction();
        Logger.logVerbose("HeadsetPlugController", "onReceive action:" + intent);

        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            RecordPreferences preferences = RecordPreferences.getInstance();
            // The preference defaults to false, so nothing is paused or notified unless it has
            // been turned on.
            if (preferences.getBoolean("key_bluetooth_auto_stop", false)) {
                Logger.logVerbose("HeadsetPlugController", "pauseWithOutSlide111:");
                AudioEngine manager = AudioEngine.getInstance();
                // Each index of channels must also exist in gains, since both arrays are walked
                // with the same index.
                for (int i = 0; i < manager.channels.length; i++) {
                    Deck player = manager.channels[i];
                    player.pause();
                    manager.gains[i].pause();
                }
                PlaybackController controller = manager.crossfader;
                ((MusicPlayer) controller.player).pause();
                notifyListeners();
                return;
            }
        }
    }

    public void notifyListeners() {
        // Listeners are always called on the main thread. From another thread, the call is posted
        // to the main handler and runs again there, taking this branch.
        if (AppConfig.isMainThread()) {
            for (HeadsetNoisyListener listener : (ArrayList<HeadsetNoisyListener>) listeners)
                listener.onHeadsetUnplugged();
        } else {
            //切换到主线程后再通知
            MainThreadHandler.INSTANCE.post(new Runnable() {
                @Override
                public final void run() {
                    notifyListeners();
                }
            });
        }
    }
}
