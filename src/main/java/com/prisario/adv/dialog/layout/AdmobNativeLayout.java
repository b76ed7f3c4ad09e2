/*
 * FrameLayout with only the XML constructor, so it is created from layouts and adds no behavior.
 */
package com.prisario.adv.dialog.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The poster area of a native ad layout.
 */
public class AdmobNativeLayout extends FrameLayout {
    public AdmobNativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
