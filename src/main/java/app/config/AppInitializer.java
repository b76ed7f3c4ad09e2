/*
 * Runs the app's startup setup when the application is created. It installs a handler hook,
 * initializes the native library, and installs a crash reporter when debug is off. It then
 * registers a playback listener and fills DefaultNames.pathMap with the output folders under the
 * music directory. Last, it gives the two theme managers their providers and sets the language
 * hook. The providers are set only if none is present, so a provider installed earlier stays in
 * place.
 */
package app.config;

import android.app.Application;

import com.lb.library.AndroidUtil;

import app.style.ThemeManager;
import app.style.ThemeManager2;
import app.privacy.AndroidUtils;
import app.language.LanguageHelper;
import app.theme.skin.ThemeProvider;
import app.ringtone.player.PlaybackStateHandler;
import app.theme.AdConfigProvider;
import app.util.AppUtils;
import app.base.AppContext;
import app.lib.base.CrashReporter;
import app.base.Logger;
import app.prefs.hook.HandlerHookInstaller;

public class AppInitializer implements AppContext.AppInitCallback {
    @Override
    public void onApplicationCreate(final Application app) {
        // The hook is installed first, before any other startup step.
        HandlerHookInstaller.installHook();
        Logger.enabled = false;
        try {
            AndroidUtil.initInternal(app, -651312971);
        } catch (UnsatisfiedLinkError e) {
            // The native library could not be linked, so the process is stopped.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // debug copies Logger.enabled, so the crash reporter below is installed only when logging
        // is off.
        AppContext.getInstance().debug = Logger.enabled;
        if (!AppContext.getInstance().debug) {
            if (CrashReporter.instance == null) {
                synchronized (CrashReporter.class) {
                    if (CrashReporter.instance == null) {
                        // Double-checked creation under the class lock, so concurrent callers
                        // share one CrashReporter.
                        CrashReporter.instance = new CrashReporter();
                    }
                }
            }
            CrashReporter reporter = CrashReporter.instance;
            // The reporter's fields are set before it becomes the default handler, so an uncaught
            // exception finds its context already in place.
            reporter.reportSetting = Logger.reportSetting;
            reporter.context = app.getApplicationContext();
            Thread.setDefaultUncaughtExceptionHandler(reporter);
        }
        AppContext.getInstance().listeners.add(new PlaybackStateHandler());

        // The concatenations below add no separator, so they rely on this path ending with one.
        String musicDirectory = AppUtils.getMusicDirectory();
        // Keys come from getDjMusicPath with the same "Output" and "Beat" names as
        // DefaultNames.tabNames, each mapped to a folder under the music directory.
        DefaultNames.pathMap.put(AppUtils.getDjMusicPath("Output"), musicDirectory + "DJMusicMixer");
        DefaultNames.pathMap.put(AppUtils.getDjMusicPath("Beat"), musicDirectory + "DJMusicBeat");

        DefaultNames.pathMap.put(AndroidUtils.getCutDirectory(), musicDirectory + "DJMusicRingtone/Cut");
        DefaultNames.pathMap.put(AndroidUtils.getMergeDirectory(), musicDirectory + "DJMusicRingtone/Merge");
        DefaultNames.pathMap.put(AndroidUtils.getMixDirectory(), musicDirectory + "DJMusicRingtone/Mix");

        ThemeManager2 themeManager2 = ThemeManager2.getInstance();
        AdConfigProvider adConfigProvider = new AdConfigProvider();
        // The check and the set happen together under the manager's lock, so two startups can't
        // both install a provider. A provider that is already set is kept, and the new instance is
        // dropped.
        synchronized (themeManager2.lock) {
            if (themeManager2.provider == null) {
                themeManager2.provider = adConfigProvider;
            }
        }
        ThemeManager themeManager = ThemeManager.getInstance();
        ThemeProvider themeProvider = new ThemeProvider();
        synchronized (themeManager.lock) {
            if (themeManager.provider == null) {
                themeManager.provider = themeProvider;
            }
        }
        // The anonymous hook overrides nothing, so its inherited behavior applies, and it replaces
        // any hook set earlier.
        LanguageHelper.languageConfig = new LanguageHelper.LanguageHook() {
        };
    }
}
