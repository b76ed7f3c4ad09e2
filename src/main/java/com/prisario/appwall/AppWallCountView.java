/*
 * TextView subclass with only the XML constructor, so layouts can name it; it adds no behavior.
 */
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The badge with the number of new gifts on the gift-wall entry.
 */
public class AppWallCountView extends TextView {
    public AppWallCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
