/*
 * Handles a failed prepare of a MusicPlayer data source: it logs the path and stack trace when
 * logging is on, then releases the player with code 7 only if the failed path still equals the
 * player's current source, so a late failure for an older path cannot release a newer one.
 */
package app.audio.system;

import android.util.Log;

import app.base.Logger;
import app.base.StringUtils;
import app.privacy.AndroidUtils;

import java.util.Objects;

public final class PrepareFailedTask implements Runnable {
    public final MusicPlayer.PrepareTask holder;
    public final Exception error;

    public PrepareFailedTask(MusicPlayer.PrepareTask holder, Exception exc) {
        this.holder = holder;
        this.error = exc;
    }

    @Override
    public final void run() {
        MusicPlayer.DataSourceHolder prepareListener = holder.token;
        String dataSource = holder.dataSource;
        Objects.requireNonNull(prepareListener);
        if (Logger.enabled) {
            Log.i("SystemAudioPlayer", "onPrepareFailed:" + dataSource + "\n" + AndroidUtils.getStackTraceString(error));
        }
        // Only report the error if this source is still the current one
        if (StringUtils.equalsSafe(dataSource, prepareListener.owner.dataSource)) {
            prepareListener.owner.release(7);
        }
    }
}
