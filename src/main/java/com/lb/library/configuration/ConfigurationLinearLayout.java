/*
 * LinearLayout with the same hooks as the constraint-layout variant: it forwards configuration
 * changes, window attach and detach, and size changes to listeners stored in public fields.
 * Setting a listener back to null stops its callbacks, since each callback null-checks a local
 * copy of the field first. The attach listener is cast to AudioPreviewPopup, so only an
 * AudioPreviewPopup may be set there.
 */
package com.lb.library.configuration;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.config.listener.ConfigAware;
import app.config.listener.ConfigurationListener;
import app.config.listener.ViewLayoutListener;
import ui.popup.rotate.AudioPreviewPopup;

public class ConfigurationLinearLayout extends LinearLayout {
    public ConfigurationLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public ConfigurationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public ConfigurationListener configurationListener;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final ConfigurationListener listener = this.configurationListener;
        if(listener != null){
            listener.onConfigurationChanged(newConfig);
        }
    }
    public void setOnConfigurationChangeListener(ConfigurationListener configurationListener) {
        this.configurationListener = configurationListener;
    }


    public ConfigAware attachListener;
    /**
     * Calls super first so the view is already attached when the listener is told to start
     * playing.
     */
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        final ConfigAware listener = this.attachListener;
        if(listener != null){
           ((AudioPreviewPopup) listener).setPlaying(this,true);
        }
    }
    public void setOnAttachChangeListener(ConfigAware attachListener) {
        this.attachListener = attachListener;
    }

    public void onDetachedFromWindow() {
        final ConfigAware listener = this.attachListener;
        if(listener != null){
            ((AudioPreviewPopup) listener).setPlaying(this,false);
        }
        super.onDetachedFromWindow();
    }


    public ViewLayoutListener viewSizeListener;
    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        // A resize from 0x0 to 300x120 calls onViewLayout(this, 300, 120).
        super.onSizeChanged(w, h, oldW, oldH);
        final ViewLayoutListener listener = this.viewSizeListener;
        if(listener != null){
            listener.onViewLayout(this, w, h);
        }
    }
    public void setOnViewSizeChangeListener(ViewLayoutListener viewSizeListener) {
        this.viewSizeListener = viewSizeListener;
    }
}
