/*
 * Code-only native container: null attributes, then type 10 and bigType set after the parent
 * constructor has registered it.
 */
package com.prisario.adv;

import android.content.Context;

/**
 * Native container for the full-size native format (type 10).
 */
public class FullNativeAdsContainer extends NativeAdsContainer {
    public FullNativeAdsContainer(Context context) {
        super(context, null);
        type = 10;
        bigType = true;
    }
}
