/*
 * Sizes a view to the exact parent height and a width of that height times ratio.
 */
package ui.measure;

import android.view.View;

public class WidthFromHeightMeasurer implements SizeMeasurer {
	public float ratio;
	
	public WidthFromHeightMeasurer(float ratio) {
		// A ratio of 0 or less becomes 1, so the view is then as wide as it is tall.
		this.ratio = (ratio <= 0) ? 1 : ratio;
	}
	
	@Override
	public int[] measure(int parentWidth, int parentHeight) {
		return new int[] {
			View.MeasureSpec.makeMeasureSpec((int) (parentHeight * ratio), View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.EXACTLY)
		};
	}
}
