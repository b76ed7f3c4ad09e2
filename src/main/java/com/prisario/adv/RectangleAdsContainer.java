/*
 * Registers itself with ViewTracker when inflated and holds the BaseAd and group id that other
 * code assigns; it adds no layout or behavior of its own.
 */
package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ad.request.state.ViewTracker;
import app.ads.agent.BaseAd;

/**
 * Holds a medium-rectangle ad of group adId.
 */
public class RectangleAdsContainer extends LinearLayout {
    /** Ad type (3, rectangle). */
    public int type = 3;
    public BaseAd ad;
    public String adId;

    public RectangleAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewTracker.track(this);
    }
}
