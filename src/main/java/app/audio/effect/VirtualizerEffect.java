/*
 * Wraps an Android Virtualizer on the audio session held in handle and maps a 0..1 strength onto
 * the platform's 0..1000 range. startEffect creates and enables the virtualizer, and stopEffect
 * releases it. A failed start also releases any partly created instance, and isNeutral is true
 * when strength is zero.
 */
package app.audio.effect;

import android.media.audiofx.Virtualizer;

import app.base.Logger;
import app.privacy.AndroidUtils;

public class VirtualizerEffect extends BaseEffect {

    public Virtualizer virtualizer;
    public float strength;

    @Override
    public boolean isNeutral() {
        return AndroidUtils.isFloatEqual(0.0f, this.strength);
    }

    @Override
    public boolean canRun() {
        return false;
    }

    @Override
    public boolean startEffect() {
        try {
            Virtualizer virtualizer = new Virtualizer(1000, handle);
            this.virtualizer = virtualizer;
            // For example, strength 0.35 becomes 350.
            virtualizer.setStrength((short) (this.strength * 1000.0f));
            this.virtualizer.setEnabled(true);
            return true;
        } catch (Exception e) {
            Logger.logException(VirtualizerEffect.class.getSimpleName(), e);
            stopEffect();
            return false;
        }
    }

    @Override
    public void stopEffect() {
        Virtualizer virtualizer = this.virtualizer;
        if (virtualizer != null) {
            try {
                virtualizer.release();
            } catch (Exception e) {
                Logger.logException(VirtualizerEffect.class.getSimpleName(), e);
            }
            // Cleared even when release threw, so the next start builds a fresh instance.
            this.virtualizer = null;
        }
    }
}
