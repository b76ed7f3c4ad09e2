/*
 * A pure float helper; for example, total 100, size 40, divisor 2 and start 10 give 10 + 60 / 2 =
 * 40.
 */
package util.math;

/**
 * Layout arithmetic for drawing code.
 */
public class MathUtil {
    /**
     * Start offset that places an item of the given size in the middle of the available space,
     * counted from start: start + (total - size) / divisor.
     */
    public static float centerStart(float total, float size, int divisor, float start) {
        return start + (total - size) / divisor;
    }
}
