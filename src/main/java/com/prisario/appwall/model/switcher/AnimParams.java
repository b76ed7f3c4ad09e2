/*
 * Plain data holder with no logic: callers fill in the child layout id and the fallback image,
 * title and details.
 */
package com.prisario.appwall.model.switcher;

import android.graphics.drawable.Drawable;

/**
 * How an app-wall item is shown: the layout of a child view and what it shows without a gift.
 */
public class AnimParams {
    public int layoutId;
    public Drawable defaultImage;
    public CharSequence defaultTitle;
    public CharSequence defaultDetails;
}
