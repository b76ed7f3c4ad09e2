/*
 * CallbackList action that gives each LoopStateListener the owning controller's stepIndex and its
 * LoopState object.
 */
package d.e.j.k.loop;

import app.audio.system.CallbackList;

public final class LoopStateNotifier implements CallbackList.Action {
    public final LoopController owner;

    @Override
    public final void accept(Object t) {
        ((LoopController.LoopStateListener) t).onLoopStateChanged(this.owner.stepIndex, this.owner.loopState);
    }

    public LoopStateNotifier(LoopController loopController) {
        this.owner = loopController;
    }
}
