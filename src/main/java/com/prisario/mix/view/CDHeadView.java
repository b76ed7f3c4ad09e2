/*
 * An image view that is measured normally and then resized to a height of half its measured width,
 * with a width of that height × 87/204. For a 408 px measured width, the height is 204 and the
 * width 87.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CDHeadView extends AppCompatImageView {

    public CDHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = getMeasuredWidth() / 2;
        int width = (int) (size * 87 / 204f);
        setMeasuredDimension(width, size);
    }
}
