/*
 * Completes a successful prepare of a MusicPlayer data source. If the prepared path is still the
 * player's current one, it stores the duration, sets state 2, tells the player's listener, and
 * then starts playback when autoPlay is set. A result for a path that has since been replaced
 * changes nothing.
 */
package app.audio.system;

import android.media.MediaPlayer;
import android.util.Log;

import app.base.Logger;
import app.base.StringUtils;

import java.util.Objects;

public final class PrepareSucceededTask implements Runnable {
    public final MusicPlayer.PrepareTask holder;

    public PrepareSucceededTask(MusicPlayer.PrepareTask holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        MusicPlayer.DataSourceHolder prepareListener = holder.token;
        MediaPlayer mediaPlayer = holder.player;
        String dataSource = holder.dataSource;
        Objects.requireNonNull(prepareListener);
        if (Logger.enabled) {
            Log.i("SystemAudioPlayer", "onPrepareSucceed:" + dataSource);
        }
        // Ignore results for a source that has since been replaced
        if (StringUtils.equalsSafe(dataSource, prepareListener.owner.dataSource)) {
            // A failing getDuration is only logged; duration keeps its old value and the state
            // change still goes ahead.
            try {
                prepareListener.owner.duration = mediaPlayer.getDuration();
            } catch (Exception e) {
                Logger.logException("SystemAudioPlayer", e);
            }
            MusicPlayer player = prepareListener.owner;
            // Captured before the write so the listener sees the real transition, not 2→2, which
            // would hide a change from playing state 3.
            int previousState = player.state;
            player.state = 2;
            PlayerListener stateListener = player.listener;
            if (stateListener != null) {
                stateListener.onStateChanged(player, previousState, 2);
            }
            // Starting comes after the state-2 notification, so listeners handle state 2 before
            // any change that start causes.
            MusicPlayer current = prepareListener.owner;
            if (current.autoPlay) {
                current.start();
            }
        }
    }
}
