/*
 * Shared static settings: the tab names, the folder-to-display-path map that AppInitializer fills
 * at startup, feature flags, speed choices, and two helpers that open the subscription or store
 * page.
 */
package app.config;

import android.content.Intent;

import com.prisario.base.activity.BActivity;
import com.prisario.mix.activity.ActivitySubscriptionManager;

import app.privacy.AndroidUtils;

import java.util.HashMap;
import java.util.Map;

import music.mixer.audio.effect.dj.mixer.R;

public class DefaultNames {

    /**
     * These names match the "Output" and "Beat" keys passed to getDjMusicPath at startup.
     */
    public static final String[] tabNames = new String[]{"Output", "Beat"};
    /**
     * A plain HashMap, filled during application creation.
     */
    public static final Map<String, String> pathMap = new HashMap<>();
    public static boolean enabled = true;
    /**
     * Picks the deck's settings sheet: DialogMainSettingsNew when set, else DialogMainSettings.
     */
    public static boolean useNewSettings = false;

    /**
     * Fifteen rates in ascending order, with normal speed (1.0) at index 2.
     */
    public static final float[] speedRates = new float[]{0.5F, 0.8F, 1.0F, 1.3F, 1.5F, 2F, 2.5F, 3.0F, 4.0F, 5.0F, 6.0F, 7.0F, 8.0F, 9.0F, 10.0F};

    /**
     * For a subscriber: the page that explains how to manage the subscription.
     */
    public static void showSubscribeDialog(BActivity activity) {
        activity.startActivity(new Intent(activity, ActivitySubscriptionManager.class));
    }

    public static void openChargePage(BActivity activity) {
        // The store URL is built from the package name in a string resource and then opened,
        // preferring the store.
        String url = AndroidUtils.buildStoreUrl(activity.getString(R.string.charge_package_name));
        AndroidUtils.openUrlPreferStore(activity, url);
    }
}
