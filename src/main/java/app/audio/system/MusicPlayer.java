/*
 * Plays one audio source at a time through an Android MediaPlayer and reports state changes to a
 * single PlayerListener. It tracks progress in its own integer state machine. setDataSource
 * releases any previous player, builds a new one and posts prepare work to a background
 * HandlerThread through PlayerHandler. Volume, speed and pitch, and release work go to that same
 * thread. MediaPlayer callbacks carry the data source they were created for, so callbacks from a
 * replaced player are ignored. Releasing quits the background looper and drops the handler, so the
 * next getHandler call starts a fresh thread.
 */
package app.audio.system;

import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import app.base.AppContext;
import app.base.Logger;
import app.base.MainHandler;
import app.base.StringUtils;
import d.e.j.k.audiofocus.ConnectionChecker;
import app.privacy.AndroidUtils;

public class MusicPlayer implements Player {

    /**
     * Guards the lazy creation of the background handler in getHandler.
     */
    public final Object lock = new Object();
    /**
     * Current player; null before the first setDataSource and after release, which hands the old
     * instance to a ReleaseTask.
     */
    public MediaPlayer mediaPlayer;
    public PlayerListener listener;
    /**
     * volatile so that the unlocked null check in getHandler sees a handler created on another
     * thread; release sets it back to null.
     */
    public volatile PlayerHandler handler;
    /**
     * Holds one of the STATE_ constants; changed through setState, release or CompletionListener.
     */
    public int state = STATE_IDLE;
    /**
     * Upper bound applied by seekTo; release resets it to 0.
     */
    public int duration;
    /**
     * Session id recorded from the first player created, so later players can be put into the same
     * session; 0 means none recorded yet.
     */
    public int audioSessionId;
    /**
     * Target of a seek still in progress, or -1 when there is none; getCurrentPosition reports it
     * while it is set.
     */
    public int seekPosition = -1;
    /**
     * elapsedRealtime of the latest seek request; SeekCompleteListener matches against it to tell
     * whether its seek is still the current one.
     */
    public long seekStartTime;
    /**
     * Source of the current player; listeners compare against it to drop callbacks that belong to
     * a replaced player.
     */
    public String dataSource;
    /**
     * Whether playback should start once preparation ends; start, pause and seekTo set it while
     * the state is STATE_PREPARING.
     */
    public boolean autoPlay;
    public float volume = 1.0F;
    public float speed = 1.0F;
    public float pitch = 1.0F;
    /**
     * Set when speed or pitch must still be pushed to the player, because it was not playing or
     * was created with non-default values; start checks it.
     */
    public boolean needsSpeedPatch;

    public static final class PlayerHandler extends Handler {

        public PlayerHandler(Looper looper) {
            super(looper);
        }

        /**
         * Pending messages with the same code are dropped first, so only the newest task of each
         * kind runs; e.g. two setVolume calls made before the thread handles the first leave only
         * the second VolumeTask.
         */
        public void post(int what, @Nullable Object obj) {
            removeMessages(what);
            obtainMessage(what, obj).sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            // Work travels as a Runnable in obj; a message without one does nothing.
            if (msg.obj instanceof Runnable) {
                ((Runnable) msg.obj).run();
            }
        }
    }

    /**
     * Sets the source and runs the blocking prepare on the player thread, then posts success or
     * failure to the main handler.
     */
    public static final class PrepareTask implements Runnable {

        public final MediaPlayer player;
        public final String dataSource;
        public final DataSourceHolder token;

        public PrepareTask(MediaPlayer player, String dataSource, DataSourceHolder token) {
            this.player = player;
            this.dataSource = dataSource;
            this.token = token;
        }

        @Override
        public void run() {
            try {
                // Asset URLs are opened through the AssetManager and handed to MediaPlayer as a
                // file descriptor, because the path itself is not given to the player.
                if (dataSource.startsWith(ASSET_PREFIX)) {
                    AssetFileDescriptor descriptor = AppContext
                        .getInstance()
                        .application
                        .getAssets()
                        .openFd(dataSource.substring(ASSET_PREFIX.length()));
                    // The AssetFileDescriptor overload exists from API 24; older versions get the
                    // raw descriptor instead.
                    if (Build.VERSION.SDK_INT >= 24) {
                        player.setDataSource(descriptor);
                    } else {
                        // A negative declared length means the length is unknown, so the whole
                        // descriptor is passed rather than an offset and length range.
                        if (descriptor.getDeclaredLength() < 0L) {
                            player.setDataSource(descriptor.getFileDescriptor());
                        } else {
                            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getDeclaredLength());
                        }
                    }
                } else {
                    player.setDataSource(dataSource);
                }
                // prepare blocks until the player is ready, which is why this task runs on the
                // background thread.
                player.prepare();
                MainHandler
                    .getInstance()
                    .handler
                    .post(new PrepareSucceededTask(this));
            } catch (final Exception ex) {
                // Every failure, from opening the asset through prepare, is reported this way
                // instead of being thrown on the player thread.
                MainHandler
                    .getInstance()
                    .handler
                    .post(new PrepareFailedTask(this, ex));
            }
        }
    }

    public static final class ReleaseTask implements Runnable {

        public final MediaPlayer player;
        public final Looper looper;

        public ReleaseTask(MediaPlayer player, Looper looper) {
            this.player = player;
            this.looper = looper;
        }

        @Override
        public void run() {
            try {
                // Listeners are cleared before release so no callback reaches MusicPlayer during
                // teardown; release sits in finally so it happens even if clearing throws.
                player.setOnCompletionListener(null);
                player.setOnErrorListener(null);
                player.setOnPreparedListener(null);
            } catch (Exception ex) {
                Logger.logException(AUDIO_PLAYER_TAG, ex);
            } finally {
                try {
                    player.release();
                } catch (Exception ex) {
                    Logger.logException(ReleaseTask.class.getSimpleName(), ex);
                }
            }
            // The player thread is no longer needed once the player is released
            looper.quitSafely();
        }
    }

    public static final class VolumeTask implements Runnable {

        public final float volume;
        public final MediaPlayer player;

        public VolumeTask(MediaPlayer player, float volume) {
            this.player = player;
            this.volume = volume;
        }

        @Override
        public void run() {
            try {
                // setVolume can build this task before any data source exists, leaving the player
                // null; the stored volume is then applied by createMediaPlayer.
                if (player != null) {
                    player.setVolume(volume, volume);
                }
            } catch (Exception ex) {
                Logger.logException(AUDIO_PLAYER_TAG, ex);
            }
        }
    }

    public static final class SpeedTask implements Runnable {

        public final float speed;
        public final float pitch;
        public final MediaPlayer player;

        public SpeedTask(MediaPlayer player, float speed, float pitch) {
            this.player = player;
            this.speed = speed;
            this.pitch = pitch;
        }

        /**
         * PlaybackParams needs API 23; applySpeedPatch checks the version before posting this
         * task.
         */
        @RequiresApi(23)
        @Override
        public void run() {
            try {
                PlaybackParams params = player.getPlaybackParams();
                // setPlaybackParams is called only when a value differs; e.g. current pitch 1.0
                // and speed 1.0 with a request of pitch 1.0 and speed 1.5 changes only the speed.
                boolean update = false;
                if (!AndroidUtils.isFloatEqual(params.getPitch(), pitch)) {
                    params.setPitch(pitch);
                    update = true;
                }
                if (!AndroidUtils.isFloatEqual(params.getSpeed(), speed)) {
                    params.setSpeed(speed);
                    update = true;
                }
                if (update) {
                    player.setPlaybackParams(params);
                }
            } catch (Exception ex) {
                Logger.logException(AUDIO_PLAYER_TAG, ex);
            }
        }
    }

    /**
     * Token bound to this MusicPlayer, created anew for each setDataSource call and handed to its
     * PrepareTask.
     */
    public final class DataSourceHolder {
        public final MusicPlayer owner = MusicPlayer.this;
    }

    public final class CompletionListener implements MediaPlayer.OnCompletionListener {

        public final String dataSource;

        public CompletionListener(String dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (Logger.enabled) {
                Log.i(AUDIO_PLAYER_TAG, "onCompletion:" + dataSource);
            }
            // A completion from a player whose source has since been replaced or released is
            // ignored.
            if (StringUtils.equalsSafe(dataSource, MusicPlayer.this.dataSource)) {
                final int oldState = state;
                state = STATE_COMPLETED;
                PlayerListener listener = MusicPlayer.this.listener;
                if (listener != null) {
                    listener.onStateChanged(MusicPlayer.this, oldState, STATE_COMPLETED);
                }
            }
        }
    }

    public final class ErrorListener implements MediaPlayer.OnErrorListener {

        public final String dataSource;

        public ErrorListener(String dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (Logger.enabled) {
                Log.i(AUDIO_PLAYER_TAG, "onError:" + dataSource + " what:" + what + " extra:" + extra);
            }
            if (StringUtils.equalsSafe(dataSource, MusicPlayer.this.dataSource)) {
                // Only an error from the current source releases the player, ending in
                // STATE_ERROR.
                release(STATE_ERROR);
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    }

    public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

        public final String dataSource;
        /**
         * Holds the seekStartTime of the request rather than a position; that value is what the
         * check below matches.
         */
        public final long seekPosition;
        public final boolean autoPlay;

        public SeekCompleteListener(String dataSource, long seekPosition, boolean autoPlay) {
            this.dataSource = dataSource;
            this.seekPosition = seekPosition;
            this.autoPlay = autoPlay;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (Logger.enabled) {
                Log.i(AUDIO_PLAYER_TAG, "onSeekComplete:" + seekPosition);
            }
            if (StringUtils.equalsSafe(dataSource, MusicPlayer.this.dataSource)) {
                // Only the most recent seek request is honoured
                if (MusicPlayer.this.seekStartTime == seekPosition) {
                    // Clearing happens only if no newer seekTo has stamped seekStartTime since, so
                    // getCurrentPosition then reads the player again.
                    MusicPlayer.this.seekPosition = -1;
                    MusicPlayer.this.seekStartTime = 0L;
                    // autoStart from the matching seekTo call decides whether playback resumes
                    // after the seek.
                    if (autoPlay) {
                        start();
                    }
                }
            }
        }
    }

    public MusicPlayer() {
    }

    /**
     * Replaces the current source. The old player is released without a state change, then a new
     * one is built and its prepare is queued on the player thread.
     */
    @Override
    public void setDataSource(@NonNull String filePath, boolean autoPlay) {
        if (Logger.enabled) {
            Log.i(AUDIO_PLAYER_TAG, "setDataSource :" + filePath + " autoPlay:" + autoPlay);
        }

        // Release current data source
        release(-1);

        // Reinit media player
        dataSource = filePath;
        this.autoPlay = autoPlay;
        try {
            mediaPlayer = createMediaPlayer();
            // Listeners capture filePath so their callbacks can later be checked against
            // dataSource.
            mediaPlayer.setOnCompletionListener(new CompletionListener(filePath));
            mediaPlayer.setOnErrorListener(new ErrorListener(filePath));
            // While preparing, start, pause and seekTo only record autoPlay instead of touching
            // the unprepared player.
            setState(STATE_PREPARING);
            // PrepareTask holds this player instance directly, so it keeps working on it even if a
            // later setDataSource replaces the field.
            getHandler().post(PREPARE_ACTION, new PrepareTask(mediaPlayer, dataSource, new DataSourceHolder()));
        } catch (Exception ex) {
            Logger.logException(AUDIO_PLAYER_TAG, ex);
            // A failure while building the player ends in STATE_ERROR; release also clears
            // dataSource and autoPlay.
            release(STATE_ERROR);
        }
    }

    @Override
    public void start() {
        if (Logger.enabled) {
            Log.i(AUDIO_PLAYER_TAG, "start");
        }
        // Only STATE_PREPARING and the prepared, completed and paused states act; IDLE, STARTED
        // and ERROR do nothing.
        switch (state) {
            case STATE_PREPARING: {
                autoPlay = true;
                break;
            }
            case STATE_PREPARED:
            case STATE_COMPLETED:
            case STATE_PAUSED: {
                // Playback starts only if audio focus is granted; if focus is refused, the state
                // stays as it is and nothing is reported.
                if (mediaPlayer != null && ConnectionChecker.getInstance().requestAudioFocus()) {
                    try {
                        mediaPlayer.start();
                        setState(STATE_STARTED);
                        // Speed or pitch changed while not playing is applied now that the player
                        // is running.
                        if (needsSpeedPatch) {
                            applySpeedPatch();
                        }
                    } catch (Exception ex) {
                        Logger.logException(AUDIO_PLAYER_TAG, ex);
                        release(STATE_ERROR);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void pause() {
        if (Logger.enabled) {
            Log.i(AUDIO_PLAYER_TAG, "pause");
        }
        // While preparing, only autoPlay is cleared so preparation ends without playing; states
        // other than PREPARING and STARTED are left alone.
        switch (state) {
            case STATE_PREPARING: {
                this.autoPlay = false;
                break;
            }
            case STATE_STARTED: {
                try {
                    mediaPlayer.pause();
                    setState(STATE_PAUSED);
                } catch (Exception ex) {
                    Logger.logException(AUDIO_PLAYER_TAG, ex);
                }
                break;
            }
        }
    }

    @Override
    public void seekTo(int position, boolean autoStart) {
        if (Logger.enabled) {
            Log.i(AUDIO_PLAYER_TAG, "seekTo: " + position);
        }
        // Inspect position
        if (position < 0) {
            // A negative position means the start; if playback is already at 0, nothing is done.
            if (getCurrentPosition() == 0) {
                return;
            }
            position = 0;
        } else if (position > duration) {
            // e.g. with duration 3000, a request for 5000 seeks to 3000.
            position = duration;
        }

        // Seek to a new location
        switch (state) {
            case STATE_PAUSED:
            case STATE_STARTED:
            case STATE_COMPLETED:
            case STATE_PREPARED: {
                // getCurrentPosition reports this target immediately until the seek completes.
                seekPosition = position;
                seekStartTime = SystemClock.elapsedRealtime();
                try {
                    // Each request installs a new listener carrying its time stamp and autoStart,
                    // replacing the previous one.
                    mediaPlayer.setOnSeekCompleteListener(
                        new SeekCompleteListener(
                            dataSource,
                            seekStartTime,
                            autoStart
                        )
                    );
                    mediaPlayer.seekTo(position);
                } catch (Exception ex) {
                    Logger.logException(MusicPlayer.class.getSimpleName(), ex);
                }
                break;
            }
            case STATE_PREPARING: {
                // While preparing no seek is made; only autoStart is remembered, and the position
                // is dropped.
                autoPlay = autoStart;
                break;
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        // A pending seek target takes precedence over the player's own position, which may not
        // have moved yet.
        if (seekPosition != -1) {
            return seekPosition;
        }
        switch (state) {
            case STATE_PREPARED:
            case STATE_STARTED:
            case STATE_PAUSED:
            case STATE_COMPLETED: {
                if (mediaPlayer != null) {
                    try {
                        return mediaPlayer.getCurrentPosition();
                    } catch (Exception ex) {
                        Logger.logException(AUDIO_PLAYER_TAG, ex);
                    }
                }
                // No player, or a failing call, gives 0; states without a prepared player also
                // give 0.
                return 0;
            }
        }
        return 0;
    }

    @Override
    public void setVolume(float volume) {
        if (Logger.enabled) {
            Log.i(AUDIO_PLAYER_TAG, "setVolume: " + volume);
        }
        // An unchanged volume posts nothing; the task captures the current player, which may be
        // null.
        if (!AndroidUtils.isFloatEqual(this.volume, volume)) {
            this.volume = volume;
            getHandler().post(VOLUME_ACTION, new VolumeTask(mediaPlayer, this.volume));
        }
    }

    @Override
    public void setPitch(float pitch) {
        if (Logger.enabled) {
            Log.i(AUDIO_PLAYER_TAG, "setPitch:" + pitch);
        }

        this.pitch = pitch;
        // While playing, the new pitch is applied at once; otherwise it is flagged for the next
        // start.
        if (state == STATE_STARTED) {
            applySpeedPatch();
        } else {
            this.needsSpeedPatch = true;
        }
    }

    /**
     * Queues the player's release on its own thread and resets the per-source fields. A negative
     * newState, as setDataSource passes, changes no state and notifies no one; 0 and above is
     * stored and reported.
     */
    public final void release(int newState) {
        if (Logger.enabled) {
            Log.i(AUDIO_PLAYER_TAG, "release newState:" + newState);
        }
        if (mediaPlayer != null) {
            // The old looper goes to the release task, which quits it; nulling handler makes the
            // next getHandler start a new thread.
            getHandler().post(RELEASE_ACTION, new ReleaseTask(mediaPlayer, handler.getLooper()));
            handler = null;
            mediaPlayer = null;
        }
        // These are reset even when there was no player, so a later setDataSource starts from a
        // clean seek and autoPlay state.
        seekStartTime = 0L;
        seekPosition = -1;
        dataSource = null;
        duration = 0;
        autoPlay = false;
        // A negative state releases without a state change
        if (newState >= 0) {
            int oldState = state;
            state = newState;
            if (listener != null) {
                listener.onStateChanged(this, oldState, newState);
            }
        }
    }

    /**
     * Builds a player with a wake lock, music audio attributes, the shared session id and the
     * stored volume. A configuration failure is logged, and the partly configured player is still
     * returned.
     */
    @NonNull
    public final MediaPlayer createMediaPlayer() {
        if (Logger.enabled) {
            Log.i(AUDIO_PLAYER_TAG, "createMediaPlayer");
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            Application application = AppContext.getInstance().application;
            if (application != null) {
                // A partial wake lock keeps the CPU running during playback while the screen is
                // off.
                mediaPlayer.setWakeMode(application, PowerManager.PARTIAL_WAKE_LOCK);
            }
            // AudioAttributes exist from API 21; older versions select the music stream directly.
            if (Build.VERSION.SDK_INT >= 21) {
                mediaPlayer.setAudioAttributes(
                    new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .build()
                );
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            int audioSessionId = mediaPlayer.getAudioSessionId();
            // The first player's session id is kept and later players adopt it; e.g. stored 17 and
            // new player 23: setAudioSessionId(17) is tried, and if it throws, 23 becomes the
            // stored id.
            if (this.audioSessionId != 0) {
                if (this.audioSessionId != audioSessionId) {
                    try {
                        mediaPlayer.setAudioSessionId(this.audioSessionId);
                    } catch (Exception ignore) {
                        this.audioSessionId = audioSessionId;
                    }
                }
            } else {
                this.audioSessionId = audioSessionId;
            }
            // A volume set before any player existed takes effect here; the default 1.0 needs no
            // call.
            if (!AndroidUtils.isFloatEqual(1.0F, volume)) {
                mediaPlayer.setVolume(volume, volume);
            }
            // Non-default speed or pitch is not set yet but flagged, so start applies it once
            // playback begins.
            if (!AndroidUtils.isFloatEqual(1.0F, speed) || !AndroidUtils.isFloatEqual(1.0F, pitch)) {
                this.needsSpeedPatch = true;
            }
        } catch (Exception ex) {
            Logger.logException(MusicPlayer.class.getSimpleName(), ex);
        }
        return mediaPlayer;
    }

    /**
     * Stores the state and notifies the listener with old and new values, even when they are
     * equal.
     */
    public final void setState(int state) {
        final int oldState = this.state;
        this.state = state;
        final PlayerListener listener = this.listener;
        if (listener != null) {
            listener.onStateChanged(MusicPlayer.this, oldState, state);
        }
    }

    @NonNull
    public final PlayerHandler getHandler() {
        // Double-checked creation under lock, so concurrent callers share one HandlerThread and
        // handler.
        if (handler == null) {
            synchronized (lock) {
                if (handler == null) {
                    HandlerThread thread = new HandlerThread("SystemAudioPlayerThread");
                    thread.start();
                    handler = new PlayerHandler(thread.getLooper());
                }
            }
        }
        return handler;
    }

    public final void applySpeedPatch() {
        if (Logger.enabled) {
            Log.i(AUDIO_PLAYER_TAG, "resetMediaPlayerSpeedPatch");
        }
        // Requires API 23 and positive speed and pitch; otherwise nothing is posted and the flag
        // stays set.
        if (Build.VERSION.SDK_INT >= 23 && !(speed <= 0.0F) && !(pitch <= 0.0F)) {
            if (mediaPlayer == null) {
                return;
            }
            getHandler().post(SPEED_ACTION, new SpeedTask(mediaPlayer, speed, pitch));
        }
    }

    private static final String AUDIO_PLAYER_TAG = "SystemAudioPlayer";
    /**
     * Prefix that PrepareTask strips to get the asset path passed to openFd.
     */
    private static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * Message codes for PlayerHandler.post; a new post replaces any pending message with the same
     * code.
     */
    private static final int RELEASE_ACTION = 4;
    private static final int VOLUME_ACTION = 2;
    private static final int SPEED_ACTION = 3;
    private static final int PREPARE_ACTION = 1;

    /**
     * Values stored in state and passed to PlayerListener.onStateChanged.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_STARTED = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 6;
    private static final int STATE_ERROR = 7;
}
