/*
 * Listener-list action that calls onFloatChanged on each EffectListener with the bank and a value
 * fixed at construction; PitchControl.setTempo sends the new tempo this way.
 */
package app.audio.mixer.stream;

import app.audio.system.CallbackList;

public final class EffectFloatNotifier implements CallbackList.Action {

    public final PitchControl effectBank;
    public final float value;

    public EffectFloatNotifier(PitchControl effectBank, float value) {
        this.effectBank = effectBank;
        this.value = value;
    }

    @Override
    public final void accept(Object obj) {
        ((PitchControl.EffectListener)obj).onFloatChanged(this.effectBank, this.value);
    }
}
