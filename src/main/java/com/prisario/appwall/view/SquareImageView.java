/*
 * The normal ImageView measure pass fixes the width, then the height is replaced by width times
 * ratio, so the aspect follows the ratio whatever the parent offers for height.
 */
package com.prisario.appwall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width times a ratio (height / width), 1 by default.
 */
public class SquareImageView extends ImageView {
    /**
     * Writing this public field directly does not request a layout; setRatio does.
     */
    public float ratio = 1.0f;

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        // An unchanged ratio skips the relayout pass.
        if (this.ratio != ratio) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured first so the width honours the parent's width spec; the height spec is then
        // ignored. Width 300 with ratio 0.5 gives 300 by 150.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, (int) (width * ratio));
    }
}
