/*
 * Reconciles one effect with its canRun state. It starts the effect when it may run but isn't
 * running, and stops it when it is running but may not.
 */
package app.audio.effect;

import android.util.Log;

import app.base.Logger;

public final class EffectToggleTask implements Runnable {

    public final BaseEffect effect;

    public EffectToggleTask(BaseEffect effect) {
        this.effect = effect;
    }

    @Override
    public final void run() {
        BaseEffect effect = this.effect;
        if (effect.canRun()) {
            if (!effect.running) {
                // running takes the result of startEffect, so a failed start stays false and the
                // next refresh tries again.
                effect.running = effect.startEffect();
                if (Logger.enabled) {
                    String tag = "BaseBassEffect";
                    Log.e(tag, effect.getClass().getSimpleName() + " startEffect :" + effect.running);
                }
            }
        } else if (effect.running) {
            // Cleared before stopEffect releases the platform object.
            effect.running = false;
            effect.stopEffect();
            if (Logger.enabled) {
                String tag = "BaseBassEffect";
                Log.e(tag, effect.getClass().getSimpleName() + " stopEffect :");
            }
        }
    }
}
