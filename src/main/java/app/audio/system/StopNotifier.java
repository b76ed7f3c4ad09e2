/*
 * Action that PlayerPresenter dispatches on state 6, after rewinding to 0; it casts each listener
 * to AudioPreviewPopup and null-checks it and the owner.
 */
package app.audio.system;

import ui.popup.rotate.AudioPreviewPopup;

import java.util.Objects;

public final class StopNotifier implements CallbackList.Action {
    public final PlayerPresenter owner;

    public StopNotifier(PlayerPresenter presenter) {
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
