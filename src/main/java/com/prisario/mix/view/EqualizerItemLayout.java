/*
 * A LinearLayout measured at exactly one fifth of the width its parent offers, with the height
 * spec passed through unchanged; for example, an offered width of 1000 px gives 200 px.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EqualizerItemLayout extends LinearLayout {
    public EqualizerItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EqualizerItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / 5, MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
