/*
 * Binds one NativeAd to a layout chosen by id. The caller sets the layout id and an optional
 * listener first, then setAd rebuilds the child view; destroy releases the ad and unregisters the
 * container from ViewTracker.
 */
package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

import ad.request.state.ViewTracker;
import music.mixer.audio.effect.dj.mixer.R;

/**
 * Shows a native ad: inflates the given layout and fills its headline, body and call-to-action
 * views (ids admob_native_item_headline / _body / _action) from the ad.
 */
public class NativeAdsContainer extends FrameLayout {

    /** Ad type of the native group (4, 8 or 10). */
    public int type = 4;
    /** Whether the big (full) native layout is used. */
    public boolean bigType;
    public String groupName;
    /**
     * 0 means no layout is set, and setAd then shows nothing.
     */
    public int inflateLayoutId;
    public NativeAd ad;
    public OnNativeViewChangedListener nativeViewChangedListener;

    public NativeAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewTracker.track(this);
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setInflateLayoutId(int layoutId) {
        this.inflateLayoutId = layoutId;
    }

    public void setOnNativeViewChangedListener(OnNativeViewChangedListener listener) {
        this.nativeViewChangedListener = listener;
    }

    public void setAd(NativeAd nativeAd) {
        // The ad is kept even when nothing is shown below, so destroy still releases it.
        this.ad = nativeAd;
        // Clears the previous ad view first, so each call leaves at most one child.
        removeAllViews();
        if (nativeAd == null || inflateLayoutId == 0) {
            return;
        }
        // Inflated with this as parent for layout params but not attached, then added once filled.
        View view = LayoutInflater.from(getContext()).inflate(inflateLayoutId, this, false);
        setText(view, R.id.admob_native_item_headline, nativeAd.getHeadline());
        setText(view, R.id.admob_native_item_body, nativeAd.getBody());
        setText(view, R.id.admob_native_item_action, nativeAd.getCallToAction());
        addView(view);
        // The listener hears of the new view only after it is in the hierarchy.
        OnNativeViewChangedListener listener = nativeViewChangedListener;
        if (listener != null) {
            listener.onNativeViewChanged(this, view);
        }
    }

    private static void setText(View root, int id, String text) {
        View view = root.findViewById(id);
        // Ids missing from the layout, or views that aren't TextViews, are skipped without error.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public void destroy() {
        removeAllViews();
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
        ViewTracker.views.remove(this);
    }

    /**
     * The method has an empty default, so an implementer may leave it out.
     */
    public interface OnNativeViewChangedListener {
        default void onNativeViewChanged(NativeAdsContainer container, View adView) {
        }
    }
}
