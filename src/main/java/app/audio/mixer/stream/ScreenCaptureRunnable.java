/*
 * Starts the target controller's player only if audio focus is granted; if the request fails
 * nothing plays. The player is cast to MusicPlayer, so the controller must hold one.
 */
package app.audio.mixer.stream;

import d.e.j.k.audiofocus.ConnectionChecker;
import app.audio.system.MusicPlayer;
import app.audio.system.PlaybackController;

public final class ScreenCaptureRunnable implements Runnable {

    public final PlaybackController target;

    public ScreenCaptureRunnable(PlaybackController target) {
        this.target = target;
    }

    @Override
    public final void run() {
        if (ConnectionChecker.getInstance().requestAudioFocus()) {
            ((MusicPlayer) this.target.player).start();
        }
    }
}
