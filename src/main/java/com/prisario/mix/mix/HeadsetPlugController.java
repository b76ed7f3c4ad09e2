package com.prisario.mix.mix;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import f6.Player;
import f6.PlayerManager;

import java.util.ArrayList;

import k6.PlaybackController;

import l8.AppContextProvider;
import l8.Logger;
import l8.MainThreadExecutor;

import o8.BackgroundExecutor;

import u6.SettingsHolder;

import u8.PreferenceStore;

public class HeadsetPlugController extends BroadcastReceiver {

    public interface HeadsetNoisyListener {
        /**
         * 拔出有线耳机时触发
         */
        void onHeadsetUnplugged();
    }

    /**
     * A raw list, but notifyListeners casts every element to HeadsetNoisyListener, so add only
     * listeners of that type.
     */
    public final ArrayList listeners = new ArrayList<>();
    @SuppressLint("StaticFieldLeak")
    public static HeadsetPlugController instance;

    /**
     * Lazily creates a single instance bound to the application context rather than an activity,
     * which is why the static field is allowed.
     */
    public static HeadsetPlugController getInstance() {
        if (instance == null) {
            synchronized (HeadsetPlugController.class) {
                if (instance == null) {
                    instance = new HeadsetPlugController(AppContextProvider.getInstance().application);
                }
            }
        }
        return instance;
    }

    public final Context context;

    public HeadsetPlugController(Application application) {
        this.context = application;
    }

    public boolean isPaused;

    //耳机断开时按设置暂停所有播放
    public void onReceive(final Context context, Intent intent) {
        if (intent == null)
            return;

        final String action = intent.getAction();
        Logger.log("onReceive action:" + intent);

        // Only the becoming-noisy broadcast is handled, and only when "key_bluetooth_auto_stop" is
        // true (default false); otherwise nothing is paused or notified.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            PreferenceStore preferences = SettingsHolder.getPreferences();
            if (preferences.getBoolean("key_bluetooth_auto_stop", false)) {
                Logger.log("pauseWithOutSlide111:");
                PlayerManager manager = PlayerManager.getInstance();
                // Each index of players must also exist in decks, since both arrays are walked
                // with the same index.
                for (int i = 0; i < manager.players.length; i++) {
                    Player player = manager.players[i];
                    player.pause();
                    manager.decks[i].stop();
                }
                PlaybackController controller = manager.playbackController;
                controller.primary.stop();
                controller.secondary.pause();
                notifyListeners();
                return;
            }
        }
    }

    /**
     * Listeners always run on the main thread; a call from another thread reposts itself there.
     */
    public void notifyListeners() {
        if (BackgroundExecutor.isMainThread()) {
            for (HeadsetNoisyListener listener : (ArrayList<HeadsetNoisyListener>) listeners)
                listener.onHeadsetUnplugged();
        } else {
            //切换到主线程后再通知
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public final void run() {
                    notifyListeners();
                }
            });
        }
    }
}
