/*
 * Lazily created singleton that requests audio focus and reacts to focus changes for the whole
 * audio engine. requestAudioFocus uses the requester chosen at construction and, below Android 12,
 * starts call watching the first time it runs. Call events come back from TelephonyStateHelper
 * through onAudioFocusChange as -100 when a call starts and -101 when it ends. Each change is
 * first forwarded to the dispatcher's listeners. Gains replay queued resume tasks; losses pause
 * engine playback and queue resumes only for transient losses and calls.
 */
package d.e.j.k.audiofocus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;

import com.un4seen.bass.BASS;
import com.un4seen.bass.helper.BassError;

import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.DiscSoundPlayer;
import app.audio.mixer.stream.Deck;
import app.audio.mixer.stream.SamplerTrack;
import app.audio.mixer.stream.ScreenCaptureRunnable;
import app.audio.system.CallbackList;
import app.audio.system.MusicPlayer;
import app.base.AppContext;
import app.base.Logger;

public class ConnectionChecker
        implements AudioManager.OnAudioFocusChangeListener {
    @SuppressLint(value = "StaticFieldLeak")
    public static ConnectionChecker instance;
    public final AudioFocusRequester requester;
    public final CallbackList<AudioManager.OnAudioFocusChangeListener> dispatcher;

    public static ConnectionChecker getInstance() {
        // Created from the application context on first use; the second null check under the class
        // lock stops two threads from both constructing it.
        if (instance == null) {
            synchronized (ConnectionChecker.class) {
                if (instance == null) {
                    instance = new ConnectionChecker(AppContext.getInstance().context);
                }
            }
        }
        return instance;
    }

    public ConnectionChecker(Context context) {
        // API 26 (O) and up use an AudioFocusRequest; older versions use the stream-based legacy
        // call.
        this.requester = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new OreoFocusRequester(context, this) : new LegacyFocusRequester(context, this);
        this.dispatcher = new CallbackList();
    }

    /////  申请系统焦点  /////

    public boolean requestAudioFocus() {
        AudioFocusRequester requester = this.requester;
        // Locking the requester serializes concurrent requests and the one-time registration
        // below.
        synchronized (requester) {
            if (!requester.focusRequested) {
                requester.focusRequested = true;
            }
            // Focus is requested again on every call, even when focusRequested was already true.
            int requestResult = requester.requestFocus();
            TelephonyStateHelper telephoneHelper = requester.telephoneHelper;
            // Start watching the call state once, below Android 12
            if (telephoneHelper != null && !telephoneHelper.listening) {
                // The flag is set before registering, so later calls skip registration, and the
                // helper forwards call changes only while it is set.
                telephoneHelper.listening = true;
                IntentFilter intentFilter = new IntentFilter("android.intent.action.PHONE_STATE");
                telephoneHelper.context.registerReceiver(telephoneHelper.callReceiver, intentFilter);
                try {
                    // If listen throws, the failure is logged and the broadcast receiver
                    // registered above stays in place.
                    telephoneHelper.telephonyManager.listen(telephoneHelper.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                } catch (Exception exception) {
                    Logger.logException(TelephonyStateHelper.class.getSimpleName(), exception);
                }
            }
            // 1 is AUDIOFOCUS_REQUEST_GRANTED; a delayed (2) or failed (0) result both return
            // false.
            return requestResult == 1;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Listeners hear about the change before the engine pauses or resumes anything.
        this.dispatcher.dispatch(new AudioFocusNotifier(focusChange));
        AudioEngine tracker = AudioEngine.getInstance();
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            // -101 is the call-ended event from TelephonyStateHelper and is handled like a focus
            // gain.
            case -101: {
                // Each queued task runs once and the list is then cleared, so a second gain
                // resumes nothing.
                if (!tracker.pendingTasks.isEmpty()) {
                    for (Runnable task : tracker.pendingTasks) {
                        task.run();
                    }
                    tracker.pendingTasks.clear();
                }
                break;
            }
            case -1:
            case -2:
            // -1 is permanent loss, -2 transient loss and -100 call start;
            // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK (-3) matches no case, so ducking leaves playback
            // alone.
            case -100: {
                boolean canResume = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == -100;
                // A permanent loss drops earlier queued resumes, so a later gain restarts nothing.
                if (!canResume) tracker.pendingTasks.clear();
                for (Deck channel : tracker.channels) {
                    if (channel.isPlaying()) {
                        channel.pause();
                        // Only decks that were playing get a resume task; for example, with two
                        // decks and one playing, a transient loss queues one start.
                        if (canResume) tracker.pendingTasks.add(channel::start);
                    }
                }
                for (DiscSoundPlayer discPlayer : tracker.discPlayers) {
                    // Disc players with an invalid handle are skipped; the rest are paused, their
                    // handle is zeroed and no resume task is queued for them.
                    if (!BassError.isHandleValid(discPlayer.channelHandle)) continue;
                    BASS.BASS_ChannelPause(discPlayer.channelHandle);
                    discPlayer.channelHandle = 0;
                }
                // Sampler tracks are paused whatever their state and are never queued for resume.
                for (SamplerTrack gain : tracker.gains) {
                    gain.pause();
                }
                if (tracker.crossfader.isPlaying()) {
                    ((MusicPlayer) tracker.crossfader.player).pause();
                    // The crossfader resume is queued as a ScreenCaptureRunnable wrapping the
                    // crossfader.
                    if (canResume) tracker.pendingTasks.add(new ScreenCaptureRunnable(tracker.crossfader));
                }
            }
        }
    }

}
