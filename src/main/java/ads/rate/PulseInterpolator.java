/*
 * Interpolator that switches between ToastUtils.lerp and clamp calls at t=0.5; the constructor
 * ignores its RateDialog argument.
 */
package ads.rate;

import android.view.animation.Interpolator;

import app.base.ToastUtils;

public class PulseInterpolator implements Interpolator {
    public PulseInterpolator(RateDialog dialog) {
    }

    @Override
    public float getInterpolation(float t) {
        return t < 0.5f
               ? ToastUtils.lerp(1.0f, 0.5f, ToastUtils.clamp(0.0f, 0.5f, t))
               : ToastUtils.lerp(0.5f, 1.0f, ToastUtils.clamp(0.5f, 1.0f, t));
    }

}
