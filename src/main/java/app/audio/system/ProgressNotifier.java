/*
 * Carries one position reading from PlayerPresenter to each AudioPreviewPopup listener and writes
 * it into the popup's progress bar unless the bar is being pressed.
 */
package app.audio.system;

import ui.popup.rotate.AudioPreviewPopup;

public final class ProgressNotifier implements CallbackList.Action {
    public final PlayerPresenter owner;
    public final int progress;

    public ProgressNotifier(PlayerPresenter presenter, int progress) {
        this.owner = presenter;
        // Fixed when built, so a dispatch delayed onto the main thread shows the value read at
        // that tick.
        this.progress = progress;
    }

    @Override
    public final void accept(Object obj) {
        PlayerPresenter.PresenterListener listener = (PlayerPresenter.PresenterListener) obj;
        int duration = ((MusicPlayer) owner.player).duration;
        AudioPreviewPopup popup = (AudioPreviewPopup) listener;
        // Leave the seek bar alone while the user is dragging it
        if (!popup.progressBar.isPressed()) {
            // Written as is, so the bar's maximum must be in the same units as getPosition.
            popup.progressBar.setProgress(progress);
        }
    }
}
