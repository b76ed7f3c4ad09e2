/*
 * onPreCreate fixes the orientation and the full-screen flag before BActivity inflates any view.
 * setupActivity registers the screen with the MusicLibrary listeners, and onDestroy removes it, so
 * a destroyed screen is no longer notified. When landscape is requested, the system-bar styling is
 * turned off.
 */
package com.prisario.mix.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import app.core.mix.library.MusicLibrary;
import app.core.mixer.library.EventListener;

/**
 * Base of the DJ music screens. Such a screen runs in landscape, full screen, when isLandscape
 * says so (by default when started with the "requestLandscape" extra), and hears the music
 * library: refresh when its songs change, onEvent for what it posts.
 */
public abstract class BaseDJMusicActivity extends BaseActivity implements EventListener {
    /**
     * Snapshot of isLandscape taken in onPreCreate. Later intent changes do not alter it.
     */
    public boolean screenLandscape;

    public boolean isLandscape() {
        return getIntent().getBooleanExtra("requestLandscape", false);
    }

    public boolean isLandscapeRequested() {
        return screenLandscape;
    }

    public boolean isFullScreen() {
        return screenLandscape;
    }

    @Override
    public boolean onPreCreate(Bundle savedInstanceState) {
        screenLandscape = isLandscape();
        // Landscape follows the sensor between the two landscape sides; otherwise the screen is
        // locked to portrait.
        setRequestedOrientation(screenLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (screenLandscape) {
            // The flag is added before the content view is set.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return super.onPreCreate(savedInstanceState);
    }

    @Override
    public boolean isSystemBarStyleEnabled() {
        return !screenLandscape;
    }

    @Override
    public void setupActivity() {
        super.setupActivity();
        // Registered after the superclass styles the bars; removed again in onDestroy.
        MusicLibrary.getInstance().listeners.add(this);
    }

    @Override
    protected void onDestroy() {
        MusicLibrary.getInstance().listeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void refresh() {
    }
}
