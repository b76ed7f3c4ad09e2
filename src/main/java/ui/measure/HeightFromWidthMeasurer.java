/*
 * Sizes a view to the exact parent width and a height of that width times ratio.
 */
package ui.measure;

import android.view.View;

public class HeightFromWidthMeasurer implements SizeMeasurer {
	public float ratio;
	
	public HeightFromWidthMeasurer(float ratio) {
		this.ratio = (ratio <= 0) ? 1 : ratio;
	}
	
	@Override
	public int[] measure(int parentWidth, int parentHeight) {
		// E.g. width 300 with ratio 0.5 gives 150; any fraction is truncated.
		int height = (int) ((parentWidth * ratio));
		return new int[] {
			View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
		};
	}
}
