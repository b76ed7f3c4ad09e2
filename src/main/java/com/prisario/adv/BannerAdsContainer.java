/*
 * Registers itself with ViewTracker when inflated. onAdClosed empties and hides it, while destroy
 * also removes it from ViewTracker.views.
 */
package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ad.request.state.ViewTracker;

/**
 * Holds a banner ad view; it hides itself when its ad closes.
 */
public class BannerAdsContainer extends LinearLayout {
    public BannerAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewTracker.track(this);
    }

    /**
     * Stays registered with ViewTracker, unlike destroy.
     */
    public void onAdClosed() {
        removeAllViews();
        setVisibility(GONE);
    }

    public void destroy() {
        removeAllViews();
        setVisibility(GONE);
        ViewTracker.views.remove(this);
    }
}
