/*
 * Linear layout whose measured size is reshaped by a SizeMeasurer, either built from XML
 * attributes or set in code. onMeasure first takes the plain default size and hands that width and
 * height to the measurer. It then measures the children with the two values the measurer returns,
 * used as width and height specs.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import music.mixer.audio.effect.dj.mixer.R;
import app.util.AppUtils;
import ui.measure.SizeMeasurer;

public class SquareLinearLayout extends LinearLayout {
    public SizeMeasurer square;

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SquareLinearLayout);
            int squareMode = typedArray.getInt(0, 0);
            String squareVolume = typedArray.getString(1);
            typedArray.recycle();
            // Attribute 0 gives the mode, default 0. Attribute 1 is a string passed through
            // AppUtils.parseVolume.
            square = AppUtils.createEffect(squareMode, AppUtils.parseVolume(squareVolume));
        } else {
            square = AppUtils.createDefaultEffect();
        }
    }

    @Override
    @SuppressWarnings("SuspiciousNameCombination")
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A null measurer falls back to ordinary LinearLayout measuring.
        if (square == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int[] measure = square.measure(getMeasuredWidth(), getMeasuredHeight());
        super.onMeasure(measure[0], measure[1]);
    }

    public void setSquare(SizeMeasurer square) {
        this.square = square;
    }

}
