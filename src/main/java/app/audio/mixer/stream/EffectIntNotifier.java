/*
 * Listener-list action that calls onIntChanged on each EffectListener; EffectChangeRunnable uses
 * it to deliver the bits from getEffectFlags.
 */
package app.audio.mixer.stream;

import app.audio.system.CallbackList;

public final class EffectIntNotifier implements CallbackList.Action {

    public final PitchControl effectBank;
    public final int index;

    public EffectIntNotifier(PitchControl effectBank, int index) {
        this.effectBank = effectBank;
        this.index = index;
    }

    @Override
    public final void accept(Object obj) {
        ((PitchControl.EffectListener)obj).onIntChanged(this.effectBank, this.index);
    }
}
