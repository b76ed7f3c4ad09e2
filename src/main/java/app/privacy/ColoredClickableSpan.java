/*
 * Clickable span drawn in a fixed color that forwards clicks to an optional listener.
 */
package app.privacy;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ColoredClickableSpan extends ClickableSpan {
	public final int color;
	public View.OnClickListener clickListener;
	public ColoredClickableSpan(int color) {
		super();
		this.color = color;
	}
	
	@Override
	public void onClick(View widget) {
		if (clickListener != null) {
			clickListener.onClick(widget);
		}
	}
	
	@Override
	public void updateDrawState(TextPaint paint) {
		super.updateDrawState(paint);
		// Set after super so the given color replaces the link color that the base span applies.
		paint.setColor(color);
	}
}
