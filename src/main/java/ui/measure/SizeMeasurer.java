/*
 * Maps parent width and height to two measure specs, width first.
 */
package ui.measure;

public interface SizeMeasurer {
	int[] measure(int parentWidth, int parentHeight);
}
