/*
 * Runnable that pushes the effect's current strength to its live Virtualizer; it does nothing when
 * there is no virtualizer and logs failures instead of throwing them.
 */
package app.audio.effect;

import android.media.audiofx.Virtualizer;

import app.base.Logger;

public class VirtualizerStrengthTask implements Runnable {
    public final VirtualizerEffect effect;

    @Override // java.lang.Runnable
    public void run() {
        Virtualizer virtualizer = this.effect.virtualizer;
        if (virtualizer != null) {
            try {
                // Strength is read when the task runs, not when it is created, so the latest value
                // is the one applied.
                virtualizer.setStrength((short) (this.effect.strength * 1000.0f));
            } catch (Exception e) {
                Logger.logException(VirtualizerStrengthTask.class.getSimpleName(), e);
            }
        }
    }

    public VirtualizerStrengthTask(VirtualizerEffect effect) {
        this.effect = effect;
    }
}
