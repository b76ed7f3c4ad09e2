/*
 * A FrameLayout forced into a square whose side is the smaller offered dimension plus
 * minSizeOffset, which is read from the layout attributes; children are then measured against that
 * exact square.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.mix.MixStyleables;

public class MinSquareFrameLayout extends FrameLayout {
    public int minSizeOffset;

    public MinSquareFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, MixStyleables.chipAttrs);
        minSizeOffset = (int) typedArray.getDimension(0, 0);
        typedArray.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Minimum size 0 means AT_MOST and EXACTLY specs give their size, while UNSPECIFIED gives
        // 0.
        int measuredWidth = getDefaultSize(0, widthMeasureSpec);
        int measuredHeight = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
        // For example, 300 by 200 offered with an offset of 8 gives a 208 by 208 square.
        measuredWidth = Math.min(getMeasuredWidth(), getMeasuredHeight()) + minSizeOffset;
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY));
    }
}
