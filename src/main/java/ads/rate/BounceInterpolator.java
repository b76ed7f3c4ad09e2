/*
 * Maps t linearly up to 1 at t=0.5, then down to -0.5 at t=1.
 */
package ads.rate;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator {
    @Override public float getInterpolation(float t) {
        return t < 0.5f ? t / 0.5f : 1 - ((t - 0.5f) / 0.5f) * 1.5f;
    }
}
