/*
 * A click handler for the preview's play button: a playing player is paused, and any other state
 * starts playback only after ConnectionChecker grants audio focus.
 */
package ui.popup.rotate;

import android.view.View;

import d.e.j.k.audiofocus.ConnectionChecker;
import app.audio.system.MusicPlayer;
import app.audio.system.PlayerPresenter;

public final class PreviewPlayClickListener implements View.OnClickListener {

    public final AudioPreviewPopup preview;

    public PreviewPlayClickListener(AudioPreviewPopup audioPreviewPopup) {
        this.preview = audioPreviewPopup;
    }

    @Override
    public final void onClick(View view) {
        // The presenter is read at each click, so the handler always uses whichever one setPlaying
        // installed last.
        PlayerPresenter playerPresenter = this.preview.playbackController;
        MusicPlayer player = (MusicPlayer) playerPresenter.player;
        // state 3: currently playing
        if (player.state == 3) {
            player.pause();
        } else if (ConnectionChecker.getInstance().requestAudioFocus()) {
            ((MusicPlayer) playerPresenter.player).start();
        }
    }
}
