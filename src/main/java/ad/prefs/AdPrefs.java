package ad.prefs;

import android.content.SharedPreferences;

import app.base.StringUtils;
import app.prefs.hook.SharedPreferenceHelper;

/**
 * Advertisement preference.
 */
public class AdPrefs {

    /**
     * Starts at -1 and is not read or written in this class.
     */
    public static int cachedValue = -1;

    /**
     * Lazily created store for the advertisement preferences.
     */
    public static SharedPreferenceHelper prefsHolder;

    /**
     * Return the advertisement preference store.
     *
     * @return The SharedPreferenceHelper object.
     */
    public static SharedPreferenceHelper getPrefs() {
        // Double-checked creation under the class lock, so concurrent callers get one store whose
        // keys are initialized only once.
        if (prefsHolder == null) {
            synchronized (AdPrefs.class) {
                if (prefsHolder == null) {
                    prefsHolder = new SharedPreferenceHelper("preference_advertisement");
                    prefsHolder.applyEditsAndRemove(null
                            , "preference_key_adv_rate_again"
                            , "preference_key_rate_dialog_count"
                            , "rate_reset_count");
                }
            }
        }
        return prefsHolder;
    }

    public static int getAppOpenCount() {
        SharedPreferences sharedPreferences = getPrefs().resolvePreferences();
        // Falls back to 0 when the store has no backing preferences.
        return sharedPreferences != null ? sharedPreferences.getInt("app_open_count", 0) : 0;
    }

    /**
     * @return start first time.
     */
    public static boolean isFirstStart() {
        SharedPreferences sharedPreferences = getPrefs().resolvePreferences();
        // Defaults to true when the flag is absent or the preferences are unavailable.
        return sharedPreferences != null ? sharedPreferences.getBoolean("preference_key_adv_first_start", true) : true;
    }

    /**
     * Return true if rate advert is enabled.
     *
     * @return Return true if rate advert is enable, false otherwise.
     */
    public static boolean isRateEnabled() {
        SharedPreferences sharedPreferences = getPrefs().resolvePreferences();
        return sharedPreferences != null ? sharedPreferences.getBoolean("preference_key_adv_rate", true) : true;
    }

    /**
     * Return the interval value of the given ad location.
     *
     * @param key The key of the location.
     * @param suffix The suffix appended to the key.
     * @param def The default value if it is not initialized.
     * @return Return the interval value of the ad location.
     */
    public static int getInterval(String key, String suffix, int def) {
        // The stored key is "interval_" + key + suffix, e.g. key "main" with suffix "_a" reads
        // "interval_main_a".
        key = "interval_" + key + suffix;
        return getPrefs().getInt(key, def);
    }

    /**
     * Switch on/off rate advert.
     *
     * @param enable True if the rate advert is enable, false otherwise.
     */
    public static void setAdRateEnabled(boolean enable) {
        getPrefs().putBoolean2("preference_key_adv_rate", enable);
    }

    public static boolean isBannerIdEnabled(String text, int id, boolean def) {
        text = "banner_" + text;
        SharedPreferenceHelper holder = getPrefs();
        SharedPreferences preferences = holder.resolvePreferences();
        // An absent entry returns def, while an entry that is present but lists no matching id
        // returns false.
        if (preferences == null || !preferences.contains(text)) {
            return def;
        }
        String content = holder.getString(text, null);
        if (content != null) {
            // Any run of non-digits separates ids, so "1, 3;7" yields 1, 3 and 7; an empty or
            // unparsable piece becomes -1 and can match only id -1.
            String[] array = content.split("\\D+");
            for (String elem : array) {
                int index = StringUtils.parseIntOrDefault(elem, -1);
                if (id == index) return true;
            }
        }
        return false;
    }

}
