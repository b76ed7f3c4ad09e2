/*
 * Pushes the current strength to a bass boost that is already running, and does nothing when no
 * instance exists.
 */
package app.audio.effect;

import android.media.audiofx.BassBoost;

import app.base.Logger;

public class BassBoostStrengthTask implements Runnable {

    public final BassBoostEffect effect;

    public BassBoostStrengthTask(BassBoostEffect effect) {
        this.effect = effect;
    }

    @Override
    public void run() {
        BassBoostEffect effect = this.effect;
        // Reads bassBoost once, so the null check and the call use the same instance even if
        // stopEffect clears the field in the meantime.
        BassBoost bassBoost = effect.bassBoost;
        if (bassBoost != null) {
            try {
                bassBoost.setStrength((short) (effect.strength * 1000));
            } catch (Exception e) {
                Logger.logException(BassBoostStrengthTask.class.getSimpleName(), e);
            }
        }
    }
}
