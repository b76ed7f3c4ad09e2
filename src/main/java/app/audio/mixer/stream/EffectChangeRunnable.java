/*
 * Reads the effect flags when it runs, not when it is created, and sends them to the bank's
 * listeners as an int notification.
 */
package app.audio.mixer.stream;

public final class EffectChangeRunnable implements Runnable {

    public final PitchControl effectBank;

    public EffectChangeRunnable(PitchControl effectBank) {
        this.effectBank = effectBank;
    }

    @Override
    public final void run() {
        int flags = this.effectBank.getEffectFlags();
        this.effectBank.listeners.dispatch(new EffectIntNotifier(this.effectBank, flags));
    }
}
