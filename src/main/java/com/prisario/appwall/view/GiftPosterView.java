/*
 * The view sets its scaling once in the constructor, so any poster keeps its aspect ratio and fits
 * whole inside the height the weight gives it, with the view bounds adjusted to the image.
 */
package com.prisario.appwall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The poster of the full-screen gift; it takes the height its layout weight gives it and scales
 * the poster inside.
 */
public class GiftPosterView extends ImageView {
    public GiftPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }
}
