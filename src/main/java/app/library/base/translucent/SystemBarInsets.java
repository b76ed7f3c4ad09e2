/*
 * A mutable holder of the four edge sizes of the system bars.
 */
package app.library.base.translucent;

/** The sizes of the system bars around a window, in pixels. */
public class SystemBarInsets {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
