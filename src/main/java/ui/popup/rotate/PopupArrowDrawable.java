/*
 * A composite drawable. The main drawable fills the bounds except for a strip arrowWidth wide on
 * the right, and the arrow drawable sits in that strip. onBoundsChange lays out both parts, and
 * draw moves the arrow to its vertical position before painting it. Alpha and the color filter are
 * passed on to both parts. getPadding reports the strip as right padding, so content inside stays
 * clear of the arrow.
 */
package ui.popup.rotate;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws the main drawable with an arrow on its right edge; offsetFraction sets the arrow's vertical position.
 */
public class PopupArrowDrawable extends Drawable {
    public final int arrowHeight;
    public final Drawable arrowDrawable;
    public final int arrowWidth;
    public final Drawable mainDrawable;
    /**
     * A fraction of the bounds' height: 0 is the top, 1 the bottom, and 0.5 centres the arrow.
     * Callers that change it must invalidate the drawable so the new position is drawn.
     */
    public float offsetFraction = 0.5f;

    public PopupArrowDrawable(Drawable mainDrawable, Drawable arrowDrawable, int arrowWidth, int arrowHeight) {
        this.mainDrawable = mainDrawable;
        this.arrowDrawable = arrowDrawable;
        this.arrowWidth = arrowWidth;
        this.arrowHeight = arrowHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable main = this.mainDrawable;
        if (main != null) {
            main.draw(canvas);
        }
        if (this.arrowDrawable != null) {
            Rect bounds = getBounds();
            Rect arrowBounds = this.arrowDrawable.getBounds();
            // The arrow's top is bounds.top + height × offsetFraction − half the arrow's height,
            // so the arrow's centre lands at that fraction. For example, top 0, height 200,
            // fraction 0.5 and an arrow 18 high give 100 − 9 = 91.
            int height = ((int) ((((float) bounds.top) + (((float) bounds.height()) * this.offsetFraction)) - ((float) (arrowBounds.height() / 2)))) + 0;
            // Only the vertical placement changes here; left and right keep the values
            // onBoundsChange set.
            this.arrowDrawable.setBounds(arrowBounds.left + 0, height, 0 + arrowBounds.right, arrowBounds.height() + height);
            this.arrowDrawable.draw(canvas);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public boolean getPadding(Rect rect) {
        // Right padding equals arrowWidth; returning true tells the caller that this padding
        // applies.
        rect.set(0, 0, this.arrowWidth, 0);
        return true;
    }

    @Override
    public void onBoundsChange(Rect rect) {
        Drawable main = this.mainDrawable;
        if (main != null) {
            main.setBounds(rect.left + 0, rect.top, (rect.right + 0) - this.arrowWidth, rect.bottom);
        }
        Drawable arrow = this.arrowDrawable;
        if (arrow != null) {
            int left = (rect.right + 0) - this.arrowWidth;
            int top = rect.top;
            // The arrow starts at the top with its fixed height; draw moves it vertically each
            // time.
            arrow.setBounds(left, top, 0 + rect.right, this.arrowHeight + top);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        Drawable main = this.mainDrawable;
        if (main != null) {
            main.setAlpha(alpha);
        }
        Drawable arrow = this.arrowDrawable;
        if (arrow != null) {
            arrow.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        Drawable main = this.mainDrawable;
        if (main != null) {
            main.setColorFilter(colorFilter);
        }
        Drawable arrow = this.arrowDrawable;
        if (arrow != null) {
            arrow.setColorFilter(colorFilter);
        }
    }
}
