/*
 * Plays two Audio tracks together on two MediaPlayers that play, pause and seek as a pair.
 * PrepareTask puts the longer track in primary and the shorter one in secondary; primaryActive
 * chooses whether the secondary's end or the primary's end finishes playback. Fades are recomputed
 * from the primary's position each time getPosition is polled. A seek made while paused is kept in
 * seekPosition and applied by the next play. State goes to the inherited handler as code 1
 * (playing flag), 2 (duration and position), 3 (completion) and 4 (error).
 */
package app.ringtone.player;

import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Message;
import android.util.Log;

import com.prisario.ringtone.entity.Audio;

import app.base.MainHandler;
import d.f.b.thread.AppConfig;

public class DualPlayer extends AbstractPlayer<DualPlayer.DualListener> implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    /**
     * Shared with PrepareTask, which holds it while swapping in new players.
     */
    public final Object lock = new Object();
    public MediaPlayer primary;
    public MediaPlayer secondary;
    public boolean primaryActive = true;
    /**
     * -1 means no pending seek; play applies a stored value and sets it back to -1, and
     * onCompletion stores 0.
     */
    public int seekPosition = -1;
    public int fadeInLength;
    public int fadeOutLength;
    public float volumeLimit = 1.0f;
    /**
     * baseVolume scales the secondary's fade volume and secondaryVolume scales the primary's, in
     * applyFade.
     */
    public float baseVolume = 1.0f;
    public float secondaryVolume = 1.0f;
    public LoudnessEnhancer primaryEnhancer;
    public LoudnessEnhancer secondaryEnhancer;

    /**
     * PrepareTask calls this from its worker thread; the loop runs only when
     * AppConfig.isMainThread() is true, otherwise the call is posted to MainHandler's handler.
     */
    public void notifyListeners(final Audio primaryAudio, final Audio secondaryAudio) {
        if (AppConfig.isMainThread()) {
            for (DualListener listener : listeners) {
                listener.onPrepared(primaryAudio, secondaryAudio);
            }
        } else {
            MainHandler.getInstance().handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(primaryAudio, secondaryAudio);
                }
            });
        }
    }

    /**
     * Each position poll of a prepared pair also updates the fade volumes through applyFade.
     */
    @Override
    public int getPosition() {
        int pos = 0;
        synchronized (lock) {
            if (isPrepared()) {
                pos = primary.getCurrentPosition();
                applyFade(pos);
            }
        }
        return pos;
    }

    /**
     * Reports the primary's duration, the longer of the two.
     */
    @Override
    public int getDuration() {
        synchronized (lock) {
            if (isPrepared()) return primary.getDuration();
        }
        return 0;
    }

    /**
     * Runs under the lock from getPosition. The fade span is the secondary's duration when
     * primaryActive and the primary's otherwise; when both fade lengths are 0 the volumes are left
     * untouched.
     */
    public final void applyFade(int pos) {
        int dur = primaryActive ? secondary.getDuration() : primary.getDuration();
        Log.d("TAG", "executePlayAnalysis1: " + fadeInLength + "," + fadeOutLength);
        if (fadeInLength > 0 || fadeOutLength > 0) {
            int inLength = fadeInLength;
            int outLength = fadeOutLength;

            // fade lengths are larger than the track length, get fade ratio and apply to each fade
            if ((fadeInLength + fadeOutLength) >= dur) {
                double total = (fadeInLength + fadeOutLength);
                // Example: fade-in 3000, fade-out 2000 and span 4000 give total 5000, inLength 0.6
                // * 4000 = 2400, outLength 1600 and fadeOutStart 2400.
                inLength = (int) (((double) fadeInLength / total) * (double) dur);
                outLength = dur - inLength;
            }
            int fadeOutStart = dur - outLength;

            float fadeInOutVolume = 1;

            if (inLength > 0 && pos >= 0 && pos < inLength) {
                // With those numbers, pos 1200 gives 1200 / 2400 = 0.5.
                fadeInOutVolume = (float) ((double) pos / (double) inLength * 1.0);
            }
            // the fade-out value replaces the fade-in value where both apply
            if (outLength > 0 && pos >= fadeOutStart) {
                // pos 3200 gives 1 - 800 / 1600 = 0.5.
                fadeInOutVolume = 1.0f - (float) ((double) (pos - fadeOutStart) / (double) outLength * 1.0);
            }

            if (volumeLimit < 1.0f) fadeInOutVolume *= volumeLimit;
            setSecondaryVolume(fadeInOutVolume * baseVolume);
            setPrimaryVolume(fadeInOutVolume * secondaryVolume);
        }
    }

    /**
     * Follows the primary only, since both players start and pause together.
     */
    @Override
    public boolean isPlaying() {
        synchronized (lock) {
            if (isPrepared()) {
                return primary.isPlaying();
            }
        }
        return false;
    }

    @Override
    public void pause() {
        synchronized (lock) {
            if (isPrepared()) {
                if (isPlaying()) {
                    primary.pause();
                    secondary.pause();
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
                    if (seekPosition != -1) {
                        if (primaryActive) {
                            // With primaryActive, a target at or past the secondary's end restarts
                            // both players: with secondary 20000, a target of 25000 becomes 0.
                            int pos = seekPosition < secondary.getDuration() ? seekPosition : 0;
                            primary.seekTo(pos);
                            secondary.seekTo(pos);
                        } else {
                            // Otherwise a target inside the primary moves the secondary to the
                            // same point, capped at its own duration; a target at or past the
                            // primary's end restarts both at 0.
                            if (seekPosition < primary.getDuration()) {
                                secondary.seekTo(seekPosition > secondary.getDuration() ? secondary.getDuration() : seekPosition);
                                primary.seekTo(seekPosition);
                            }
                            if (seekPosition >= primary.getDuration()) {
                                secondary.seekTo(0);
                                primary.seekTo(0);
                            }
                        }
                        seekPosition = -1;
                    }
                    primary.start();
                    secondary.start();
                    handler.removeMessages(2);
                    handler.obtainMessage(1, true).sendToTarget();
                }
            }
        }
    }

    public boolean isPrepared() {
        synchronized (lock) {
            return primary != null && secondary != null;
        }
    }

    /**
     * Code 1 with false is posted only when both players were released, so a call with no players
     * posts nothing.
     */
    public void releasePlayers() {
        synchronized (lock) {
            int count = 0;
            if (releasePlayer(primary)) count++;
            if (releasePlayer(secondary)) count++;
            primary = null;
            secondary = null;
            handler.removeMessages(2);
            if (count == 2) {
                handler.obtainMessage(1, false).sendToTarget();
            }
        }
    }

    /**
     * Exceptions are printed and swallowed; returns true only when a non-null player was stopped,
     * reset and released without error.
     */
    public final boolean releasePlayer(MediaPlayer mp) {
        try {
            if (mp != null) {
                if (mp.isPlaying()) {
                    mp.stop();
                }
                mp.reset();
                mp.release();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }

    public void seekTo(int msec) {
        synchronized (lock) {
            if (isPrepared()) {
                primary.seekTo(msec);
                // A target at or past the secondary's end leaves it 1 ms before its end, or at 0
                // for a target of 0.
                if (msec >= secondary.getDuration()) {
                    secondary.seekTo(msec > 0 ? secondary.getDuration() - 1 : 0);
                } else {
                    secondary.seekTo(msec);
                }
                // While playing, a secondary that stopped at its end is started again so the pair
                // stays in step.
                if (primary.isPlaying()) {
                    if (!secondary.isPlaying()) {
                        secondary.start();
                    }
                } else {
                    // While paused, the target is stored for play, and both players are rewound to
                    // 0 when it lies past the track that ends playback.
                    seekPosition = msec;
                    if (primaryActive) {
                        if (msec >= secondary.getDuration()) {
                            secondary.seekTo(0);
                            primary.seekTo(0);
                        }
                    } else {
                        if (msec >= secondary.getDuration()) {
                            secondary.seekTo(secondary.getDuration() - 1);
                        }
                        if (msec >= primary.getDuration()) {
                            secondary.seekTo(0);
                            primary.seekTo(0);
                        }
                    }
                }
                handler.removeMessages(2);
                handler.obtainMessage(2, getDuration(), msec).sendToTarget();
            }
        }
    }

    public void setPrimaryActive(boolean primaryActive) {
        this.primaryActive = primaryActive;
        synchronized (lock) {
            if (isPrepared() && primaryActive) {
                // keep the position inside the secondary track
                if (getPosition() > secondary.getDuration()) {
                    // Pausing first sends seekTo down its paused branch, which rewinds both
                    // players to 0 because the target equals the secondary's duration.
                    pause();
                    seekTo(secondary.getDuration());
                } else if (seekPosition > secondary.getDuration()) {
                    seekTo(seekPosition);
                }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only the player whose end finishes playback counts; the other one finishing is ignored.
        if ((primaryActive && mp == secondary) || (!primaryActive && mp == primary)) {
            seekPosition = 0;
            // The shorter secondary ends first, so the still-running primary is paused.
            if (primaryActive && primary.isPlaying())
                primary.pause();
            handler.removeMessages(2);
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, final int what, final int extra) {
        // MediaPlayer.OnErrorListener
        switch (what) {
            case -38:
                return true;
        }
        // extra -1007 resets the reporting player; PrepareTask passes a null player with extra 0,
        // so this branch is skipped there.
        if (extra == -1007) {
            mp.reset();
        }
        handler.removeMessages(2);
        handler.sendMessage(Message.obtain(handler, 4, what, extra));
        return true;
    }

    public void setPrimaryVolume(float vol) {
        synchronized (lock) {
            if (primary != null) primary.setVolume(vol, vol);
        }
    }

    public void setSecondaryVolume(float vol) {
        synchronized (lock) {
            if (secondary != null) secondary.setVolume(vol, vol);
        }
    }

    public interface DualListener extends PlayerCallback {
        void onPrepared(Audio primaryAudio, Audio secondaryAudio);
    }
}
