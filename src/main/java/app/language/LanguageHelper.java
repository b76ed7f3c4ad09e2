/*
 * Keeps app contexts in English or in the tracked system locale, per the key_use_english
 * preference, and recreates activities whose language no longer matches. Lifecycle callbacks apply
 * the target locale to resources and record, keyed by context hash code, which setting each
 * context was set up with. Later resumes compare that record and the current configuration to
 * decide on a recreate. wrapContext and fixConfiguration hand callers configurations already set
 * to the target locale, and all state is static and shared across the process.
 */
package app.language;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.misc.RecordPreferences;
import app.base.Logger;
import app.base.StringUtils;

import java.util.Locale;

public class LanguageHelper {
    /**
     * While this is null, useEnglish returns false whatever the stored preference says.
     */
    public static LanguageHook languageConfig;
    /**
     * Process-wide, so only the first resume after the process starts skips the language check.
     */
    public static boolean firstResume = true;
    public static final LanguageState languageState = new LanguageState();
    /**
     * Captured once at class load and replaced only by onApplicationConfigurationChanged when the
     * device locale changes.
     */
    public static Locale systemLocale = Locale.getDefault();
    public static final Locale englishLocale = Locale.ENGLISH;

    public static boolean useEnglish() {
        // The setting is only honoured once a language hook has been installed
        if (languageConfig != null) {
            SharedPreferences preferences = RecordPreferences.getInstance().resolvePreferences();
            return preferences != null && preferences.getBoolean("key_use_english", false);
        }
        return false;
    }

    public static void onActivityCreated(Activity activity) {
        if (Logger.enabled) {
            Log.i("LanguageHelper", "onActivityCreated:" + activity.getClass().getSimpleName() + " " + activity.getResources().getConfiguration().locale.getLanguage());
        }
        applyContextState(activity);
        // Only after a recreate on an RTL system locale is the window direction set explicitly,
        // taken from the target locale.
        if (languageState.rtlApplied) {
            int layoutDirection = TextUtils.getLayoutDirectionFromLocale(useEnglish() ? englishLocale : systemLocale);
            if (Logger.enabled) {
                Log.i("LanguageHelper", "onActivityCreated setLayoutDirection:" + layoutDirection);
            }
            View decorView = activity.getWindow().getDecorView();
            decorView.setLayoutDirection(layoutDirection);
        }
        if (Logger.enabled) {
            Log.i("LanguageHelper", "onActivityCreated2:" + activity.getClass().getSimpleName() + " " + activity.getResources().getConfiguration().locale.getLanguage());
        }
        Application app = activity.getApplication();
        if (Logger.enabled) {
            Log.i("LanguageHelper", "resetApplicationIfLanguageChanged:" + app.getClass().getSimpleName());
        }
        // The application's resources get the same treatment, so app-level lookups use the same
        // locale as the activity.
        applyContextState(app);
    }

    public static void onActivityDestroyed(Activity activity) {
        if (Logger.enabled) {
            Log.i("LanguageHelper", "onActivityDestroyed:" + activity.getClass().getName());
        }
        // Drops the entry recorded under this activity's hash code so the table does not keep
        // destroyed activities.
        languageState.contextEnglish.delete(activity.hashCode());
    }

    public static boolean resetActivityIfLanguageChanged(Activity activity) {
        if (Logger.enabled) {
            Log.i("LanguageHelper", "resetActivityIfLanguageChanged:"+activity.getClass().getSimpleName());
        }
        Configuration newConfig = activity.getResources().getConfiguration();
        // An activity with no record reads as false, so with English enabled it is recreated;
        // likewise if English was switched on while it was paused, its record still says false and
        // it restarts.
        if (isLanguageChanged(newConfig) || languageState.contextEnglish.get(activity.hashCode(), false) != useEnglish()) {
            if (!languageState.rtlApplied) {
                // Set once and never cleared in this class, so from then on onActivityCreated
                // fixes the layout direction.
                languageState.rtlApplied = TextUtils.getLayoutDirectionFromLocale(systemLocale) == View.LAYOUT_DIRECTION_RTL;
            }
            activity.recreate();
            return true;
        }
        return false;
    }

    public static void applyContextState(Context context) {
        Resources resources = context.getResources();
        // Resources are rewritten only when the language differs, so most calls skip the
        // configuration update.
        if (isLanguageChanged(resources.getConfiguration())) {
            if (Logger.enabled) {
                Log.i("LanguageHelper", "resetConfiguration:" + context.getClass().getSimpleName());
            }
            updateResources(resources, null);
        }
        boolean useEnglish = useEnglish();
        if (Logger.enabled) {
            Log.i("ContextState", "setUseEnglishState:" + context.getClass().getName() + " useEnglish:" + useEnglish);
        }
        // Records the setting this context was set up with, which resetActivityIfLanguageChanged
        // compares against later.
        languageState.contextEnglish.put(context.hashCode(), useEnglish);
    }

    public static Context wrapContext(Context baseContext) {
        Configuration curConfig = baseContext.getResources().getConfiguration();
        if (isLanguageChanged(curConfig)) {
            Locale locale = useEnglish() ? englishLocale : systemLocale;
            // Works on a copy so the base context's configuration is left untouched; a null
            // configuration starts from defaults.
            Configuration config = curConfig == null ? new Configuration() : new Configuration(curConfig);
            config.setLocale(locale);
            config.setLayoutDirection(locale);
            baseContext = baseContext.createConfigurationContext(config);
        }
        return baseContext;
    }

    public static boolean isLanguageChanged(Configuration config) {
        boolean useEnglish = useEnglish();
        if (config != null) {
            Locale locale = config.locale;
            // Only language codes are compared, so en_US against en_GB counts as unchanged, and a
            // null locale counts as changed only when English is wanted. Example: system fr,
            // English on, config fr gives en versus fr, so true.
            return locale != null ? !StringUtils.equalsSafe((useEnglish ? englishLocale : systemLocale).getLanguage(), locale.getLanguage()) : useEnglish;
        }
        return false;
    }

    public static Configuration fixConfiguration(Activity activity, Configuration configuration) {
        if (isLanguageChanged(configuration)) {
            // On API 22 and below a copy is modified, leaving the caller's object as it was; newer
            // versions modify it in place.
            if (Build.VERSION.SDK_INT <= 22) {
                configuration = new Configuration(configuration);
            }
            updateResources(activity.getResources(), configuration);
        }
        return configuration;
    }

    public static void onActivityResumed(Activity activity) {
        if (Logger.enabled) {
            Log.i("LanguageHelper", "onActivityResumed:" + activity.getClass().getSimpleName() + " " + activity.getResources().getConfiguration().locale.getLanguage());
        }
        // Skips the check once; on later resumes a recreate returns early, since the recreated
        // activity records its own state.
        if (firstResume) {
            firstResume = false;
        } else if (resetActivityIfLanguageChanged(activity)) {
            return;
        }
        applyContextState(activity);
    }

    public static void onApplicationConfigurationChanged(Application application, Configuration newConfig) {
        if (Logger.enabled) {
            Log.i("LanguageHelper", "onApplicationConfigurationChanged:" + application.getClass().getSimpleName());
        }
        if (newConfig == null) {
            if (Logger.enabled) {
                Log.i("LanguageHelper", "onConfigurationChanged: null");
            }
            return;
        }
        if (Logger.enabled) {
            Log.i("LanguageHelper", "onConfigurationChanged sDefaultLocale:" + systemLocale.getLanguage() + "/" + systemLocale.getCountry());
            Log.i("LanguageHelper", "onConfigurationChanged newConfig:" + newConfig.locale.getLanguage() + "/" + newConfig.locale.getCountry());
        }
        // Full Locale comparison, so a change of country alone also replaces the tracked system
        // locale.
        if (newConfig.locale != null && !StringUtils.equalsSafe(systemLocale, newConfig.locale)) {
            if (Logger.enabled) {
                Log.i("LanguageHelper", "onConfigurationChanged reset:");
            }
            systemLocale = newConfig.locale;
        }
        applyContextState(application);
    }

    public static void updateResources(Resources resources, Configuration configuration) {
        Locale locale = useEnglish() ? englishLocale : systemLocale;
        if (configuration == null) {
            // With no configuration given, the resources' own configuration object is modified in
            // place and then pushed back.
            configuration = resources.getConfiguration();
        }
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Empty marker type; installing any instance enables the English preference.
     */
    public interface LanguageHook {
    }
}
