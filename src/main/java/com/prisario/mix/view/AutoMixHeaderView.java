/*
 * A plain view whose measured width is forced to exactly half the width it is offered, so 1080 px
 * available gives 540 px. The height follows the parent's spec.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AutoMixHeaderView extends View {

    public AutoMixHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / 2, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

}
