/*
 * setupActivity, which BActivity calls before initView, applies the current theme's system-bar
 * style. onThemeChanged re-applies it, and subclasses decide through isSystemBarStyleEnabled,
 * getStatusBarColor and onStatusBarChanged whether and how it applies. Raw permission results are
 * split into granted and denied lists, so subclasses only override the two callbacks.
 */
package com.prisario.mix.base;

import android.content.pm.PackageManager;

import com.prisario.base.activity.BActivity;

import java.util.ArrayList;
import java.util.List;

import app.base.ResUtils;
import app.style.Theme;
import app.style.ThemeManager;
import d.f.b.permission.PermissionCallbacks;

/**
 * Base of the app's screens: the deck (player) the screen works for, system-bar styling from the
 * theme, events, and permission results handed to onPermissionsGranted / onPermissionsDenied.
 */
public abstract class BaseActivity extends BActivity implements PermissionCallbacks {
    /** The deck this screen works for: 0 = left, 1 = right. */
    public int playerIndex;

    public int getPlayerIndex() {
        return playerIndex;
    }

    /**
     * The base screen reports no flags; subclasses override this.
     */
    public int getPlayerFlags() {
        return 0;
    }

    /** Posted by the tab fragments once their view is created. */
    public void onCustomInit() {
    }

    @Override
    public void setupActivity() {
        applySystemBarStyle(ThemeManager.getInstance().getStyle());
    }

    public boolean isSystemBarStyleEnabled() {
        return true;
    }

    /** Content drawn behind a status bar of getStatusBarColor, icons matching the theme. */
    public void applySystemBarStyle(Theme theme) {
        if (!isSystemBarStyleEnabled()) {
            return;
        }
        boolean light = theme.isLightTheme();
        ResUtils.applySystemBarStyle(getWindow(), light, getStatusBarColor(theme), false, light, 0);
        // Called after every applied style, so subclasses can recolour their own views to match.
        onStatusBarChanged(light);
    }

    public int getStatusBarColor(Theme theme) {
        // The default colour value is 0.
        return 0;
    }

    public void onStatusBarChanged(boolean light) {
    }

    public void onThemeChanged(Theme theme) {
        applySystemBarStyle(theme);
    }

    public void onEvent(Object event) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is read in step with permissions, index by index.
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Each callback fires only with a non-empty list, so an empty result array, as from an
        // interrupted request, calls neither.
        if (!granted.isEmpty()) {
            onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            onPermissionsDenied(requestCode, denied);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }
}
