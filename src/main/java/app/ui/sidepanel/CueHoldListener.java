package app.ui.sidepanel;

import android.view.View;

import d.e.j.k.loop.HoldListener;
import d.e.j.k.loop.LoopMarkers;

/**
 * Hold callback for the call-cues button, acting on noMarker of the deck's LoopMarkers.
 */
public final class CueHoldListener implements HoldListener {
    public final BottomControls controls;

    /**
     * pressed is true on press and the result comes from toggleMarker; a release always returns
     * false.
     */
    @Override
    public final boolean onHold(final View view, final boolean pressed) {
        final LoopMarkers cueController = this.controls.cueController;
        boolean result;
        if (pressed) {
            result = cueController.toggleMarker(cueController.noMarker);
        } else {
            // released: hand the current marker back
            cueController.clearMarker(cueController.noMarker);
            result = false;
        }
        return result;
    }

    public CueHoldListener(final BottomControls controls) {
        this.controls = controls;
    }
}
