/*
 * Sizes a view as an exact square whose side is the smaller parent dimension times ratio.
 */
package ui.measure;

import android.view.View;

public class SquareMeasurer implements SizeMeasurer {
	public float ratio;
	
	public SquareMeasurer(float ratio) {
		this.ratio = (ratio <= 0) ? 1 : ratio;
	}
	
	@Override
	public int[] measure(int parentWidth, int parentHeight) {
		// E.g. 400 by 300 at ratio 0.8 gives 240 on each side.
		int size = (int) (Math.min(parentWidth, parentHeight) * ratio);
		return new int[] {
			View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
		};
	}
}
