/*
 * Sets the selected flag of the play button on each AudioPreviewPopup listener to the playing
 * value PlayerPresenter captured when playback started or ended.
 */
package app.audio.system;

import ui.popup.rotate.AudioPreviewPopup;

import java.util.Objects;

public final class ViewSelectedNotifier implements CallbackList.Action {
    public final PlayerPresenter owner;
    public final boolean playing;

    public ViewSelectedNotifier(PlayerPresenter presenter, boolean playing) {
        this.owner = presenter;
        // Captured at construction, so a dispatch posted to the main thread still shows that
        // transition's value.
        this.playing = playing;
    }

    @Override
    public final void accept(Object obj) {
        PlayerPresenter.PresenterListener listener = (PlayerPresenter.PresenterListener) obj;
        Objects.requireNonNull(owner);
        ((AudioPreviewPopup) listener).playButton.setSelected(playing);
    }
}
