/*
 * Plays one Audio for preview through a single MediaPlayer, with a LoudnessEnhancer for gain above
 * 1 and an optional playback speed. prepareAndStart does the blocking setDataSource and prepare on
 * the IO executor, then marks the player prepared, applies any pending speed, tells
 * PreviewListeners on the main thread, and either starts playback or posts a stopped state.
 * State-changing calls hold lock and check isPrepared, so calls before preparation or after
 * release do nothing. Play, pause, seek, completion and errors report to the inherited handler as
 * what-codes 1 (with a playing flag), 2 (duration and position), 3 (completion) and 4 (error what
 * and extra).
 */
package app.ringtone.player;

import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.Message;

import com.prisario.ringtone.entity.Audio;

import app.base.MainHandler;
import app.privacy.AndroidUtils;
import d.f.b.thread.AppConfig;

public class AudioPreviewPlayer extends AbstractPlayer<AudioPreviewPlayer.PreviewListener> implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    /**
     * Guards player and the flags; methods here nest synchronized blocks on it, which Java's
     * reentrant monitors allow.
     */
    public final Object lock = new Object();
    /**
     * Cleared only by release; once false, isPrepared reports false and the guarded methods do
     * nothing.
     */
    public boolean alive = true;
    public MediaPlayer player;
    public int duration;
    public boolean prepared = false;
    /**
     * When true, the next play seeks to 0 before starting; it is set on completion, on reset and
     * on a seek to or past the end.
     */
    public boolean needsRewind = true;
    public float volume = 1.0f;
    /**
     * Stays null on API 19 and lower, since the constructor only creates it above KITKAT.
     */
    public LoudnessEnhancer enhancer;
    public int position;
    public int pendingValue;
    public boolean preparing;
    public float speed = 1.0f;
    /**
     * True while the speed in speed has not yet reached the MediaPlayer.
     */
    public boolean speedPending;
    public int fadeInMillis;
    public int fadeOutMillis;
    /**
     * The audio the player was last prepared with.
     */
    public Audio currentAudio;

    /**
     * The listener loop runs only when AppConfig.isMainThread() is true; from any other thread the
     * call is posted to MainHandler's handler and repeated there, so a prepare on the IO executor
     * still reaches listeners.
     */
    public void notifyListeners(final Audio audio) {
        if (AppConfig.isMainThread()) {
            for (PreviewListener listener : listeners) {
                listener.onPrepared(audio);
            }
        } else {
            MainHandler.getInstance().handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(audio);
                }
            });
        }
    }

    /**
     * The same MediaPlayer is reused by every prepare and reset until release, and this object
     * receives its completion and error callbacks.
     */
    public AudioPreviewPlayer() {
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            enhancer = new LoudnessEnhancer(player.getAudioSessionId());
        }
    }

    /**
     * Reads the live position while prepared and 0 otherwise; the lock keeps release from running
     * between the check and the read.
     */
    @Override
    public int getPosition() {
        synchronized (lock) {
            if (isPrepared()) return player.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Returns the duration cached by prepareAndStart, not a fresh MediaPlayer query.
     */
    @Override
    public int getDuration() {
        if (isPrepared()) return duration;
        return 0;
    }

    @Override
    public boolean isPlaying() {
        synchronized (lock) {
            return isPrepared() && player.isPlaying();
        }
    }

    @Override
    public void pause() {
        synchronized (lock) {
            if (isPrepared()) {
                if (isPlaying()) {
                    player.pause();
                    handler.removeMessages(2);
                    handler.obtainMessage(1, false).sendToTarget();
                }
            }
        }
    }

    @Override
    public void play() {
        synchronized (lock) {
            if (isPrepared()) {
                if (!isPlaying()) {
                    // After completion or a seek to the end the MediaPlayer sits at its last
                    // position, so playback restarts from 0.
                    if (needsRewind) {
                        needsRewind = false;
                        player.seekTo(0);
                    }
                    player.start();
                    handler.removeMessages(2);
                    handler.obtainMessage(1, true).sendToTarget();
                }
            }
        }
    }

    /**
     * Fully acts only on a prepared player; an unprepared live player just has its MediaPlayer
     * reset. notify false lets prepare skip the extra stopped message.
     */
    public final void reset(boolean notify) {
        synchronized (lock) {
            try {
                // MediaPlayer exceptions are printed and swallowed, so reset never throws to
                // callers such as prepareAndStart.
                if (isPrepared()) {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.reset();
                    duration = 0;
                    needsRewind = true;
                    prepared = false;
                    handler.removeMessages(2);
                    if (notify) {
                        handler.obtainMessage(1, false).sendToTarget();
                    }
                } else if (alive) {
                    // Returns an unprepared MediaPlayer to its idle state, which the next
                    // setDataSource requires.
                    player.reset();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isPrepared() {
        synchronized (lock) {
            return alive && prepared;
        }
    }

    /**
     * Stops, resets and releases the MediaPlayer once and posts code 1 with false; a second call
     * finds alive false and does nothing.
     */
    public void release() {
        synchronized (lock) {
            if (alive) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.reset();
                player.release();
                alive = false;
                handler.removeMessages(2);
                handler.obtainMessage(1, false).sendToTarget();
            }
        }
    }

    public void seekTo(int msec) {
        synchronized (lock) {
            if (isPrepared()) {
                needsRewind = false;
                // A seek at or past the end lands 1 ms before it and sets needsRewind: with
                // duration 30000, seekTo(30000) goes to 29999; with duration 0, seekTo(0) stays at
                // 0.
                if (msec >= getDuration()) {
                    msec = msec > 0 ? msec - 1 : 0;
                    needsRewind = true;
                }
                player.seekTo(msec);
                handler.removeMessages(2);
                handler.obtainMessage(2, duration, msec).sendToTarget();
            }
        }
    }

    public void prepare(Audio audio) {
        prepareAndStart(audio, false, null);
    }

    /**
     * Returns at once; preparing is set on the caller's thread before the task runs. The task
     * holds lock throughout, so other calls wait, and onPrepared runs on the IO thread with the
     * lock held.
     */
    public void prepareAndStart(final Audio audio, final boolean autoStart, final Runnable onPrepared) {
        preparing = true;
        AppConfig.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // false skips the stopped message, since this task posts its own state message
                    // afterwards.
                    reset(false);
                    try {
                        player.setDataSource(audio.data);
                        player.prepare();
                        duration = player.getDuration();
                        audio.duration = duration;
                        currentAudio = audio;
                        seekStep = AndroidUtils.getSeekStepForDuration(duration);
                        prepared = true;
                        preparing = false;
                        needsRewind = false;
                        // setSpeed reaches the MediaPlayer only once prepared is true, so an
                        // earlier request is applied here.
                        if (speedPending) {
                            setSpeed(speed);
                        }
                        notifyListeners(audio);
                        if (autoStart) {
                            play();
                        } else {
                            handler.obtainMessage(1, false).sendToTarget();
                        }
                        Runnable runnable = onPrepared;
                        if (runnable != null) {
                            runnable.run();
                        }
                    } catch (Exception e) {
                        // Any failure clears preparing, resets with a stopped message and reports
                        // a fixed error code; onError ignores its MediaPlayer argument, so null is
                        // passed.
                        preparing = false;
                        reset(true);
                        onError(null, 1879048193, 0);
                    }
                }
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        needsRewind = true;
        handler.removeMessages(2);
        handler.sendEmptyMessage(3);
    }

    @Override
    public boolean onError(MediaPlayer mp, final int what, final int extra) {
        // MediaPlayer.OnErrorListener
        switch (what) {
            // what -38 is swallowed without posting anything.
            case -38:
                return true;
        }
        handler.removeMessages(2);
        handler.sendMessage(Message.obtain(handler, 4, what, extra));
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    public void setVolume(float vol) {
        synchronized (lock) {
            if (alive) player.setVolume(vol, vol);
        }
    }

    /**
     * The master volume: up to 1 it scales the playing volume (applied by the owner on its next
     * volume change), above 1 the loudness enhancer adds (v - 1) * 300 mB.
     */
    public void setTotalVolume(float totalVolume) {
        synchronized (lock) {
            volume = totalVolume;
            if (enhancer != null) {
                // Target gain in millibels: 1.5 gives (1.5 - 1) * 300 = 150 with the enhancer
                // enabled; 0.8 gives -60, but the enhancer is disabled.
                enhancer.setTargetGain((int) ((totalVolume - 1.0f) * 300.0f));
                enhancer.setEnabled(totalVolume > 1.0f);
            }
        }
    }

    /**
     * Speed needs API 23 and a prepared player; otherwise it is kept pending and applied at the
     * next prepare. Changing the speed of a paused MediaPlayer starts it, so a paused player is
     * paused again.
     */
    public void setSpeed(float speed) {
        synchronized (lock) {
            this.speed = speed;
            if (!isPrepared() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                speedPending = true;
                return;
            }
            try {
                // The playing state is captured first so that a paused player can be paused again
                // after the change.
                boolean playing = player.isPlaying();
                player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
                if (!playing) {
                    player.pause();
                }
                speedPending = false;
            } catch (Exception e) {
                // A failed change stays pending and is retried at the next prepare.
                speedPending = true;
            }
        }
    }

    public interface PreviewListener extends PlayerCallback {
        void onPrepared(Audio audio);
    }
}
