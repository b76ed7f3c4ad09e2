/*
 * Action that PlayerPresenter dispatches on state 7, after stop and a one-shot position update; it
 * casts each listener to AudioPreviewPopup and null-checks it and the owner.
 */
package app.audio.system;

import ui.popup.rotate.AudioPreviewPopup;

import java.util.Objects;

public final class ReadyNotifier implements CallbackList.Action {
    public final PlayerPresenter owner;

    public ReadyNotifier(PlayerPresenter presenter) {
        this.owner = presenter;
    }

    @Override
    public final void accept(Object obj) {
        PlayerPresenter.PresenterListener listener = (PlayerPresenter.PresenterListener) obj;
        Objects.requireNonNull(owner);
        // Any listener that is not an AudioPreviewPopup makes this cast throw ClassCastException.
        Objects.requireNonNull((AudioPreviewPopup) listener);
    }
}
