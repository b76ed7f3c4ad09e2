/*
 * Wraps the platform BassBoost on the effect's session handle. strength is multiplied by 1000 into
 * the platform's 0..1000 scale, so 0.5 gives 500.
 */
package app.audio.effect;

import android.media.audiofx.BassBoost;

import app.privacy.AndroidUtils;
import app.base.Logger;

public class BassBoostEffect extends BaseEffect {

    public float strength;

    public BassBoost bassBoost;

    @Override
    public boolean startEffect() {
        try {
            // 1000 is the priority passed to the platform; handle is the audio session.
            bassBoost = new BassBoost(1000, handle);
            bassBoost.setStrength((short) (strength * 1000));
            bassBoost.setEnabled(true);
            return true;
        } catch (Exception e) {
            Logger.logException(BassBoostEffect.class.getSimpleName(), e);
            // Releases any half-built instance so that a failed start leaves bassBoost null.
            stopEffect();
            return false;
        }
    }

    @Override
    public boolean isNeutral() {
        // A zero strength counts as neutral, so canRun keeps the boost off.
        return AndroidUtils.isFloatEqual(strength, 0f);
    }

    @Override
    public void stopEffect() {
        if (bassBoost != null) {
            try {
                bassBoost.release();
            } catch (Exception e) {
                Logger.logException(BassBoostEffect.class.getSimpleName(), e);
            }
            bassBoost = null;
        }
    }
}
