/*
 * FrameLayout that, after its own configuration handling, passes each new Configuration to the
 * listener stored in configurationListener, if one is set.
 */
package com.lb.library.configuration;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.config.listener.ConfigurationListener;

/**
 * FrameLayout that forwards configuration changes to an optional listener.
 */
public class ConfigurationFrameLayout extends FrameLayout {
    public ConfigurationFrameLayout(Context context) {
        super(context);
    }

    public ConfigurationFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfigurationFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Public and also set by the setter below; null means changes reach only the superclass.
     */
    public ConfigurationListener configurationListener;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The framework handling runs before the listener is called.
        super.onConfigurationChanged(newConfig);
        // Reading the field once means the null check and the call use the same listener even if
        // the field is replaced meanwhile.
        final ConfigurationListener listener = this.configurationListener;
        if (listener != null) {
            listener.onConfigurationChanged(newConfig);
        }
    }

    public void setOnConfigurationChangeListener(ConfigurationListener configurationListener) {
        this.configurationListener = configurationListener;
    }
}
