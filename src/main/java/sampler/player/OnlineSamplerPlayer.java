/*
 * Plays one sampler sound that must first be downloaded. As download listener it waits for the
 * callback for path, then builds a MusicPlayer. As player listener it collapses player states into
 * 0, 1 or 2 and reports each change for path to listener, which must be a SamplerStoreAdapter
 * because it is cast to one. release tears down both sides.
 */
package sampler.player;

import android.util.Log;

import app.audio.system.MusicPlayer;
import app.audio.system.Player;
import app.audio.system.PlayerListener;
import app.util.AppUtils;

import download.DownloadEngine;
import download.DownloadListener;
import download.task.DownloadTaskQueue;

import app.base.Logger;
import app.base.StringUtils;

import ui.adapter.SamplerStoreAdapter;

public class OnlineSamplerPlayer implements PlayerListener, DownloadListener {
    public interface Listener {

    }

    public Player player;
    public String path;
    /**
     * Last reported playback state, one of 0, 1 or 2 as mapped in onStateChanged.
     */
    public int state;
    public Listener listener;
    public boolean loop;

    public OnlineSamplerPlayer() {
    }

    public void release() {
        if (player != null) {
            MusicPlayer musicPlayer = (MusicPlayer) player;
            // The listener is cleared before release(0) so the released player does not call back
            // into this object.
            musicPlayer.listener = null;
            musicPlayer.release(0);
            player = null;
        }
        if (path != null) {
            ((DownloadTaskQueue) DownloadEngine.getInstance()).attachListener(path, null, null);
            path = null;
        }
    }

    @Override
    public void onStart(String url) {

    }

    @Override
    public void onProgress(String url, long loaded, long total) {

    }

    @Override
    public void onError(String url, int errorCode) {
        // Callbacks for any other download are ignored.
        if (StringUtils.equalsSafe(path, url)) {
            // 状态为 0 时创建播放器并播放
            if (errorCode == 0) {
                player = new MusicPlayer();
                String source = path;
                // Asset URLs are played as they are; any other path goes through
                // resolveSamplerPath first.
                if (!source.startsWith("file:///android_asset/")) {
                    source = AppUtils.getSharedInstance().resolveSamplerPath(source);
                }
                MusicPlayer musicPlayer = (MusicPlayer) player;
                musicPlayer.listener = this;
                musicPlayer.setDataSource(source, loop);
            } else {
                // On a nonzero code only state 1 is reset and reported, so an idle player stays
                // silent.
                if (state == 1) {
                    state = 0;
                    if (listener != null) {
                        ((SamplerStoreAdapter) listener).refreshPlaying(path, state);
                    }
                }
            }
        }
    }

    @Override
    public void onStateChanged(Player player, int errorCode, int state) {
        // 将播放器状态转换为采样播放状态
        int cState = 0;
        // Player state 1 maps to 1, 3 maps to 2, and anything else maps to 0.
        if (state == 1) {
            cState = 1;
        } else if (state == 3) {
            cState = 2;
        }
        if (Logger.enabled) {
            Log.e("OnlineSamplerPlayer", "onAudioPlayerStateChanged state:" + state + " cState:" + cState);
        }
        // Only changes are reported, so repeated callbacks with the same mapped state do not
        // refresh the adapter.
        if (this.state != cState) {
            this.state = cState;
            if (listener != null) {
                ((SamplerStoreAdapter) listener).refreshPlaying(path, cState);
            }
        }
    }
}
