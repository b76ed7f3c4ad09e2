/*
 * LinearLayout subclass with only the XML constructor, so layouts can name it; it adds no
 * behavior.
 */
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One app-wall item (image, name, details and badge views), bound by AppWallItemHolder.
 */
public class AppWallLayout extends LinearLayout {
    public AppWallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
