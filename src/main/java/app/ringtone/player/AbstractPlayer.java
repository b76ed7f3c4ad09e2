/*
 * A main-thread message loop shared by preview players. Subclasses post state changes to handler,
 * and it passes each message to every registered listener while keeping a single progress loop
 * alive as long as isPlaying holds. togglePlay chooses pause or play from the current state.
 */
package app.ringtone.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the preview players. Subclasses post to handler: what 1 = play state (obj Boolean),
 * 2 = progress (arg1 duration, arg2 position), 3 = completion, 4 = error (arg1 what, arg2 extra).
 * While playing, progress is re-posted every PROGRESS_INTERVAL ms.
 */
public abstract class AbstractPlayer<L extends PlayerCallback> {
    public static final int PROGRESS_INTERVAL = 100;

    /**
     * CopyOnWriteArrayList lets listeners add or remove themselves during a callback without
     * breaking the loops below.
     */
    public final List<L> listeners = new CopyOnWriteArrayList<>();
    public int seekStep;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    boolean playing = Boolean.TRUE.equals(msg.obj);
                    for (L l : listeners) {
                        l.onPlayStateChanged(playing);
                    }
                    // Clearing pending progress first keeps at most one progress chain. A play
                    // state of true starts a new chain at once with the current duration and
                    // position.
                    removeMessages(2);
                    if (playing) {
                        obtainMessage(2, getDuration(), getPosition()).sendToTarget();
                    }
                    break;
                }
                case 2: {
                    for (L l : listeners) {
                        l.onPlaybackProgress(msg.arg1, msg.arg2);
                    }
                    // Each progress message schedules the next only while still playing, so the
                    // loop ends by itself after a pause.
                    removeMessages(2);
                    if (isPlaying()) {
                        sendMessageDelayed(obtainMessage(2, getDuration(), getPosition()), PROGRESS_INTERVAL);
                    }
                    break;
                }
                case 3: {
                    // Completion reports position equal to duration, for example 30000/30000, so
                    // progress ends full before the stopped and completed calls.
                    int duration = getDuration();
                    for (L l : listeners) {
                        l.onPlaybackProgress(duration, duration);
                        l.onPlayStateChanged(false);
                        l.onCompleted();
                    }
                    break;
                }
                case 4: {
                    for (L l : listeners) {
                        l.onPlayStateChanged(false);
                        l.onError(msg.arg1);
                    }
                    break;
                }
            }
        }
    };

    public abstract int getPosition();

    public abstract int getDuration();

    public abstract boolean isPlaying();

    public abstract void pause();

    public abstract void play();

    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }
}
