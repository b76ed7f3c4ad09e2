/*
 * Single float formula; e.g. end 1, fraction 0.25, span 40, base 10 gives 10 + 0.75 * 40 = 40.
 */
package app.util.math.outline;

/**
 * Interpolation helper for drawing code.
 */
public class MathUtil {
    /**
     * base + (end - fraction) * span: with end 1, fraction 0 gives the full span past base and
     * fraction 1 gives base itself.
     */
    public static float interpolate(float end, float fraction, float span, float base) {
        return base + (end - fraction) * span;
    }
}
