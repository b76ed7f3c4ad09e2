package app.misc;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {

    // The period argument is ignored; a fixed period of 0.4 is used.
    public ElasticInterpolator(float period) {
    }

    @Override
    public float getInterpolation(float input) {
        // 1 + 2^(-10t)·sin((t-0.1)·5π): t=0 gives 0, t=1 gives about 1.00098.
        return (float) (1.0D + Math.pow(2.0D, -10.0F * input) * Math.sin((input - 0.1F) * 6.283185307179586D / 0.4F));
    }
}
