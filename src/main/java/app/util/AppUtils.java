/*
 * A grab bag of static helpers for a music-mixing app: file and storage paths, service
 * PendingIntents for playback controls, theme colors for views, search-text highlighting, the
 * user-consent request, ad hooks and the built-in sampler preset. The methods mostly stand alone,
 * but a few link up: samplerKey names the download task in checkAppUpdate and is the id that
 * isSamplerGroup compares against, and checkAppUpdate hands the lazily created shared
 * SamplePathResolver to that task. getStoragePaths caches its result in the static storagePaths
 * list, and getSecondaryStoragePath reads that cache. The static state is not synchronized.
 */
package app.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.google.android.material.tabs.TabLayout;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.prisario.base.activity.BActivity;
import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;
import com.prisario.mix.samples.SamplerGroup;
import com.prisario.mix.service.RecordService;
import com.prisario.mix.view.CustomFloatingActionButton;

import com.bumptech.glide.Glide;

import app.support.text.util.MathUtil;
import ads.AdController;
import ad.request.state.AdManager;
import ad.show.LimitAdShower;
import app.style.Theme;
import app.style.ThemeManager2;
import app.config.DefaultNames;
import app.audio.mixer.stream.AudioEngine;
import app.misc.NameInputFilter;
import app.misc.SystemUiListener;
import app.base.AppContext;
import app.base.DateUtils;
import app.base.FileUtils;
import app.base.Logger;
import app.base.PendingFlags;
import app.base.StringUtils;
import app.ui.dialog.DialogManager;
import d.f.b.thread.AppConfig;
import app.privacy.AndroidUtils;
import app.privacy.ConsentFailureListener;
import app.privacy.ConsentState;
import app.privacy.ConsentSuccessListener;
import app.privacy.PolicyCallback;
import app.privacy.PolicyLoader;
import app.media.FileLister;
import app.storage.op.CancelSignal;
import download.DownloadEngine;
import download.DownloadListener;
import download.UrlListTask;
import download.task.DownloadTaskQueue;
import app.sampler.SamplePathResolver;
import app.sampler.SamplerKeys;
import ui.measure.HeightFromWidthMeasurer;
import ui.measure.SizeMeasurer;
import ui.measure.SquareMeasurer;
import ui.measure.WidthFromHeightMeasurer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import music.mixer.audio.effect.dj.mixer.R;

public final class AppUtils {

    public static void hideSystemUi(Activity activity) {
        Window window = activity.getWindow();
        // The window flag and the decor-view visibility flags both ask for fullscreen;
        // IMMERSIVE_STICKY lets a swipe reveal the bars for a moment without clearing the hide
        // flags.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // The listener gets the decor view so it can act on it when system UI visibility changes.
        decorView.setOnSystemUiVisibilityChangeListener(new SystemUiListener(decorView));
    }

    public static void checkAppUpdate(SamplerGroup group, DownloadListener listener) {
        // Each sampler item is mapped through SamplerKeys to a string, and these strings become
        // the task's URL list.
        List<String> paths = AndroidUtils.mapList(group.items, SamplerKeys.INSTANCE);
        UrlListTask task = new UrlListTask();
        // The task is named "sampler_" plus the group id, the same key isSamplerGroup matches, so
        // a listener can tie progress back to its group.
        task.name = samplerKey(group);
        task.urls = paths;
        task.storage = getSharedInstance();
        task.listener = listener;
        task.status = 182;
        // The server base can be overridden with the "djmixer.update.server" system property; the
        // fixed relative path is appended to whichever base is used.
        task.path = System.getProperty("djmixer.update.server", "https://updates.example/") + "djmusictab/app_update.xml";
        task.executor = AppConfig.getNetExecutor();
        ((DownloadTaskQueue) DownloadEngine.getInstance()).start(task);
    }

    public static void showInterstitialAd(Activity activity, Runnable runnable) {
        LimitAdShower api = new LimitAdShower(activity, "djmusic");
        // The shower is built for one key and capped at a count of 5; the runnable is stored as
        // its close callback.
        api.maxCount = 5;
        api.closeCallback = runnable;
        AdController.getInstance().showInterstitial("ADMOB_INTERSTITIAL_FEATURES", api);
    }

    /**
     * Gives defaultValue the exact casing of name when it starts with name in lower case. Example:
     * name "Mix", defaultValue "mix_1" fails the first test, passes the second, and returns "Mix"
     * + "_1" = "Mix_1". A value already starting with "Mix", or starting with neither form, comes
     * back unchanged.
     */
    public static String normalizePrefix(String name, String defaultValue) {
        if (defaultValue.startsWith(name)) {
            return defaultValue;
        }
        if (!defaultValue.startsWith(name.toLowerCase())) {
            return defaultValue;
        }
        return name + defaultValue.substring(name.length());
    }

    public static String getMusicDirectory() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
        // The trailing slash lets callers append a folder or file name directly, as
        // getAppMusicDirectory does.
        return path + "/";
    }

    /**
     * Returns true only when the file itself was deleted; null, empty or missing paths and failed
     * deletes return false.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            try {
                if (file.delete()) {
                    try {
                        // After a successful delete the parent folder is removed too if it is now
                        // empty. Any error here is caught and printed, so the result stays true.
                        File directory = new File(file.getParent());
                        if (directory.exists()) {
                            File[] files = directory.listFiles();
                            if (files == null || files.length == 0) {
                                directory.delete();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * A plain file goes through deleteFile; for a directory, the files FileLister reports for that
     * bucket are deleted one by one, while the directory entry itself is only removed by
     * deleteFile's empty-parent step.
     */
    public static boolean deleteRecursively(String path, CancelSignal singal) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        if (!file.isDirectory()) {
            return deleteFile(path);
        }
        List<String> paths = FileLister.getInstance().getPathsInBucket(path);
        // An empty listing returns false, as there is nothing to count.
        if (paths.isEmpty()) {
            return false;
        }
        int deletedCount = 0;
        for (String p : paths) {
            // Cancellation is checked before each file and returns false even if some files were
            // already deleted.
            if (CancelSignal.isCancelled(singal)) {
                return false;
            }
            if (deleteFile(p)) {
                deletedCount++;
            }
        }
        // True when at least one file was deleted, so a partly failed run still reports success.
        return deletedCount > 0;
    }

    /**
     * Rounds a float version to one decimal digit, passing a 9 carry into the whole part. Trace:
     * 1.25f gives "1.25", first 1, last 25, after 2; the loop turns 25 into round(2.5) = 3, giving
     * "1.3". For 1.95f, 95 becomes round(9.5) = 10 and the loop stops; after is 9, so first
     * becomes 2 and the result is "2.0".
     */
    public static String formatVersion(float version) {
        String versionString = String.valueOf(version);
        int index = versionString.indexOf('.');
        // String.valueOf of a float normally holds a dot; index is negative only for forms such as
        // "NaN" or "Infinity".
        if (index < 0) {
            return versionString + ".0";
        }
        int first = Integer.parseInt(versionString.substring(0, index));
        int last = Integer.parseInt(versionString.substring(index + 1));
        // The first fraction digit picks the branch below: 0, 9 or any other digit.
        int after = Integer.parseInt(versionString.substring(index + 1, index + 2));
        // Round the fraction down to a single digit (10 means it rounded up)
        while (last > 10) {
            last = Math.round((last / 10f));
        }
        // A fraction led by 0 becomes ".1" when its second digit is 5 or more; otherwise ".0".
        if (after == 0) {
            StringBuilder builder = new StringBuilder();
            // Example: 1.05f gives "1.05"; after is 0 and the char at index + 2 is '5', so the
            // result is "1.1".
            if (versionString.length() > index + 2 && versionString.charAt(index + 2) >= '5') {
                return builder.append(first).append(".1").toString();
            }
            return builder.append(first).append(".0").toString();
        }
        if (after == 9) {
            StringBuilder builder = new StringBuilder();
            // A fraction that rounded to 10 under a leading 9 carries into the whole part.
            if (last == 10) {
                first++;
                return builder.append(first).append(".0").toString();
            }
            return builder.append(first).append(".").append(last).toString();
        }
        StringBuilder builder = new StringBuilder();
        if (last == 10) {
            return builder.append(first).append(".1").toString();
        }
        return builder.append(first).append(".").append(last).toString();
    }

    /**
     * The Intent targets RecordService by class and package, and the action string tells the
     * service which control was pressed.
     */
    public static PendingIntent createPlayPauseIntent(Context context, String action) {
        Intent intent = new Intent(context, RecordService.class);
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The current time, cut to an int, serves as the request code, so calls in different
        // milliseconds give distinct PendingIntents instead of one updating another.
        int requestCode = (int) System.currentTimeMillis();
        int flags = PendingFlags.pendingIntentFlags();
        PendingIntent pendingIntent;
        // From API 26 the PendingIntent starts the service as a foreground service; on older
        // releases it uses a plain service start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getForegroundService(context, requestCode, intent, flags);
        } else {
            pendingIntent = PendingIntent.getService(context, requestCode, intent, flags);
        }
        return pendingIntent;
    }

    /**
     * Same as createPlayPauseIntent, with a fixed auto-mix action; the two are built separately
     * but match step for step.
     */
    public static PendingIntent createAutoMixPendingIntent(Context context) {
        Intent intent = new Intent(context, RecordService.class);
        intent.setAction("ACTION_PLAY_PAUSE_AUTO_MIX");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        int requestCode = (int) System.currentTimeMillis();
        int flags = PendingFlags.pendingIntentFlags();
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getForegroundService(context, requestCode, intent, flags);
        } else {
            pendingIntent = PendingIntent.getService(context, requestCode, intent, flags);
        }
        return pendingIntent;
    }

    /**
     * left picks the "_1" action and false picks "_2".
     */
    public static PendingIntent createToggleIntent(Context context, boolean left) {
        return AppUtils.createPlayPauseIntent(context, left ? "ACTION_PLAY_PAUSE_1" : "ACTION_PLAY_PAUSE_2");
    }

    /**
     * NameInputFilter is appended after any filters already set, so they keep running first. Each
     * call adds one more instance, so calling twice on one field leaves two.
     */
    public static void addInputFilter(EditText text) {
        InputFilter[] filters = text.getFilters();
        InputFilter[] addedFilters;
        if (filters != null && filters.length > 0) {
            addedFilters = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, addedFilters, 0, filters.length);
            addedFilters[filters.length] = new NameInputFilter(text.getContext());
        } else {
            addedFilters = new InputFilter[]{new NameInputFilter(text.getContext())};
        }
        text.setFilters(addedFilters);
    }

    /**
     * null means full volume, 1. "50%" gives 50 / 100 = 0.5, and a percent text that does not
     * parse uses the fallback 0. Plain text such as "0.8" is used as is, with fallback 1.
     */
    public static float parseVolume(String str) {
        if (str == null) {
            return 1;
        }
        if (str.endsWith("%")) {
            String temp = str.substring(0, str.length() - 1);
            return StringUtils.parseFloatOrDefault(temp, 0) / 100;
        }
        return StringUtils.parseFloatOrDefault(str, 1);
    }

    public static boolean isSamplerGroup(String id, SamplerGroup group) {
        return samplerKey(group).equals(id);
    }

    public static SizeMeasurer createDefaultEffect() {
        return AppUtils.createEffect(0, 1f);
    }

    /**
     * id 1 gives WidthFromHeightMeasurer, id 2 SquareMeasurer, and 0 or any other id
     * HeightFromWidthMeasurer, each with the given ratio.
     */
    public static SizeMeasurer createEffect(int id, float ratio) {
        switch (id) {
            case 1:
                return new WidthFromHeightMeasurer(ratio);
            case 2:
                return new SquareMeasurer(ratio);
            case 0:
            default:
                return new HeightFromWidthMeasurer(ratio);
        }
    }

    public static String getAppMusicDirectory() {
        // Built on getMusicDirectory and keeps its trailing slash, so getDjMusicPath can append a
        // relative name directly.
        return getMusicDirectory() + "DJMusicMixer/";
    }

    public static String getDjMusicPath(String path) {
        return getAppMusicDirectory() + path;
    }

    public static boolean isValidItem(AudioItem item) {
        // AudioItem.EMPTY is compared by identity; another object with the same fields still
        // counts as valid.
        return item != null && item != AudioItem.EMPTY;
    }

    /**
     * java.io.File normalizes the path (doubled and trailing separators) before lowercasing, so
     * "/a//B/" and "/a/b" give the same hash. Paths that differ only in case collide on purpose.
     */
    public static int getPathHash(String path) {
        File file = new File(path);
        String newPath = file.getPath().toLowerCase();
        return newPath.hashCode();
    }

    public static String getAlbumArtUri(AudioItem item) {
        // Builds the media provider's album-art content URI from the item's album id.
        return "content://media/external/audio/albumart/" + item.albumId;
    }

    public static void loadAlbumArt(ImageView view, AudioItem item, int placeholder) {
        loadImage(view, AppUtils.getAlbumArtUri(item), placeholder);
    }

    public static void loadImage(ImageView view, String url, int placeholder) {
        Context context = view.getContext();
        // Glide refuses to start a load for a destroyed activity, so the load is skipped when the
        // view's context is a destroyed BActivity.
        if (isActivityDestroyed(context)) {
            return;
        }
        Glide
            .with(context)
            .load(url)
            .placeholder(placeholder)
            .error(placeholder)
            .into(view);
    }

    /**
     * Only BActivity contexts are checked; any other context, including an application context,
     * reports false.
     */
    public static boolean isActivityDestroyed(Context context) {
        if (context instanceof BActivity) {
            BActivity activity = (BActivity) context;
            return activity.isDestroyed();
        }
        return false;
    }

    public static boolean isErrorCode(int code) {
        return code == -5 || code == -6;
    }

    public static void resetScreenOrientation(Activity activity) {
        // Only API level 31 and higher has its requested orientation reset to unspecified; older
        // releases are left as they are.
        if (AndroidUtils.isSdkAtLeast(31)) {
            try {
                if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            } catch (Exception e) {
                Logger.logException("setScreenOrientationUnspecified", e);
            }
        }
    }

    /**
     * Only player indices 0 and 1 get a color; any other index leaves the view untouched.
     */
    public static void applyThemeColor(BaseActivity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        int style = activity.getPlayerIndex();
        boolean specialTheme = (style == 0 || style == 1);
        if (!specialTheme) {
            return;
        }
        Object tag = view.getTag();
        int color = getThemeColor(activity.getResources(), style);
        // A floating action button gets the color as its normal color; a TabLayout gets white
        // unselected text with the color for selected text and the indicator. Other views change
        // only if their tag is the string "backgroundColor".
        if (view instanceof CustomFloatingActionButton) {
            CustomFloatingActionButton button = (CustomFloatingActionButton) view;
            button.setNormalColor(color);
        } else if (view instanceof TabLayout) {
            TabLayout tabLayout = (TabLayout) view;
            tabLayout.setTabTextColors(Color.WHITE, color);
            tabLayout.setSelectedTabIndicatorColor(color);
        } else if ("backgroundColor".equals(tag)) {
            view.setBackgroundColor(color);
        }
    }

    /**
     * Style 0 maps to the left theme color and 1 to the right; any other style, or null resources,
     * falls back to the current theme's primary color.
     */
    public static int getThemeColor(Resources resources, int style) {
        if (resources != null) {
            if (style == 0) {
                return resources.getColor(R.color.theme_color_left);
            }
            if (style == 1) {
                return resources.getColor(R.color.theme_color_right);
            }
        }
        return ThemeManager2.getInstance().getStyle().getPrimaryColor();
    }

    public static int getActivityThemeColor(BaseActivity activity) {
        return getActivityThemeColorOrDefault(activity, ThemeManager2.getInstance().getStyle().getPrimaryColor());
    }

    /**
     * The second argument is returned unchanged for a null activity or a player index other than 0
     * or 1; it must be a color value, not a resource id.
     */
    public static int getActivityThemeColorOrDefault(BaseActivity activity, int colorId) {
        if (activity == null) {
            return colorId;
        }
        int style = activity.getPlayerIndex();
        boolean specialTheme = (style == 0 || style == 1);
        if (!specialTheme) {
            return colorId;
        }
        return getThemeColor(activity.getResources(), style);
    }

    public static boolean startPermissionComponent(Context context, ComponentName component) {
        try {
            Intent intent = new Intent();
            intent.setComponent(component);
            // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, and
            // starting one from such a context without it throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A missing activity or a refused start throws, so the call reports false instead of
            // crashing.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.logException("BaseOpenPermissionActivityAdapter", e);
            return false;
        }
    }

    public static boolean startPermissionIntent(Context context, Intent intent) {
        try {
            // The flag is added to the caller's Intent object itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.logException("BaseOpenPermissionActivityAdapter", e);
            return false;
        }
    }

    /**
     * Example: group id "preset_id" gives "sampler_preset_id".
     */
    public static String samplerKey(SamplerGroup group) {
        StringBuilder builder = new StringBuilder();
        builder.append("sampler_").append(group.id);
        return builder.toString();
    }

    /**
     * Only VIEW, SEND and the music-player action set the flag; null or other intents leave it as
     * it was, and nothing here sets it back to false.
     */
    public static void handleExternalIntent(Intent intent) {
        if (intent != null && (Intent.ACTION_VIEW.equals(intent.getAction())
            || Intent.ACTION_SEND.equals(intent.getAction())
            || "android.intent.action.MUSIC_PLAYER".equals(intent.getAction()))) {
            Objects.requireNonNull(AdController.getInstance());
            if (!AdManager.launchedByIntent) {
                Objects.requireNonNull(AdController.getInstance());
                AdManager.launchedByIntent = true;
            }
        }
    }

    /**
     * Dialog settings with the default look; title, message and button texts stay null for the
     * caller to fill in. The buttons get the theme's ripple.
     */
    public static DialogManager.AdConfigBuilder buildAdConfig(Context context) {
        DialogManager.AdConfigBuilder builder = DialogManager.AdConfigBuilder.createDefault(context);
        Theme theme = ThemeManager2.getInstance().getStyle();
        // Both buttons get the same transparent rectangle drawn with the theme's icon color.
        builder.positiveBackground = AndroidUtils.createRectBackground(Color.TRANSPARENT, theme.getIconColor());
        builder.negativeBackground = AndroidUtils.createRectBackground(Color.TRANSPARENT, theme.getIconColor());
        return builder;
    }

    /**
     * Highlights every case-insensitive, non-overlapping match of searchStr in text with the given
     * color.
     */
    public static CharSequence highlightText(CharSequence text, String searchStr, int color) {
        // The early return also keeps the loop from spinning: an empty needle matches at startPos
        // with no length, so startPos would never advance.
        if (StringUtils.isEmptyText(searchStr)) {
            return text;
        }

        try {
            SpannableStringBuilder spannableBuilder = null;
            // A SpannableStringBuilder passed in gets the spans added to it directly, so the
            // caller's object is changed; other text is copied only once the first match is found.
            if (text instanceof SpannableStringBuilder) {
                spannableBuilder = (SpannableStringBuilder) text;
            }

            String searchStrLower = searchStr.toLowerCase();
            String textLower = text.toString().toLowerCase();

            int startPos = 0;
            int index;
            while ((index = textLower.indexOf(searchStrLower, startPos)) != -1) {
                int endPos = index + searchStrLower.length();
                // Lowercasing can change a string's length, so a match found in textLower may fall
                // outside the original text; such matches are skipped.
                if (index >= 0 && index < endPos && endPos <= text.length()) {
                    if (spannableBuilder == null) {
                        spannableBuilder = new SpannableStringBuilder(text);
                    }
                    spannableBuilder.setSpan(new ForegroundColorSpan(color), index, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The search resumes after the match. Example: "aa" in "aaaa" marks ranges 0–2 and
                // 2–4, not 1–3.
                startPos = endPos;
            }

            // With no match the original object comes back unchanged.
            return spannableBuilder != null ? spannableBuilder : text;

        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }
    }

    /**
     * Request user consent
     * 
     * @param activity The current activity
     */
    public static void requestConsent(Activity activity) {
        ConsentState consent = new ConsentState();
        boolean debugMode = Logger.enabled;

        // debug builds always go through the debug consent request
        if (debugMode) {
            consent.adsAllowed = true;
        }

        // Complete the authorization processing after showing the authorization dialog
        consent.callback = new PolicyCallback() {
            @Override
            public void onResult(int type) {
                // Type 0 registers the banner, interstitial and native ad groups. Type 1 stops all
                // audio and finishes every tracked activity. Type 2, used below when the request
                // is skipped, matches neither branch and does nothing here.
                if (type == 0) {
                    AdController.getInstance().registerGroups("ADMOB_BANNER", "ADMOB_INTERSTITIAL_FEATURES", "ADMOB_NATIVE");
                } else if (type == 1) {
                    AudioEngine.getInstance().stopAll();
                    AppContext appContext = AppContext.getInstance();
                    LinkedList activities;
                    // The activity list is copied under its lock so finishing activities, which
                    // may change the shared list, does not disturb the loop.
                    synchronized (appContext.activities) {
                        activities = new LinkedList<>(appContext.activities);
                    }
                    while (!activities.isEmpty()) {
                        Activity current = (Activity) activities.remove(0);
                        if (current != null) {
                            try {
                                current.finish();
                            } catch (Exception e) {
                                Logger.logException("ActivityLifecycle", e);
                            }
                        }
                    }
                    if (appContext.logLifecycle) {
                        Log.d("ActivityLifecycle", "finishAllActivities");
                    }
                }
            }
        };

        SharedPreferences preferences = activity.getSharedPreferences("PrivacyPolicy", Context.MODE_PRIVATE);
        // The stored time defaults to 0, so the first call always passes the one-day check.
        long lastRequestTime = preferences.getLong("consent_request_time", 0L);
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastRequestTime;
        // A request runs at most once per 24 hours (86,400,000 ms), except in debug builds. A
        // clock set back gives a negative diff and also counts as too soon.
        if (diff < 24L * 60 * 60 * 1000 && !(consent.adsAllowed && debugMode)) {
            if (Logger.enabled) {
                Log.e("UMPHelper", "checkPrivacyPolicy interval less than one day, last time is "
                    + DateUtils.formatDate(lastRequestTime, null));
            }
            consent.callback.onResult(2);
        } else {
            // Record updated time
            preferences.edit().putLong("consent_request_time", currentTime).apply();

            ConsentInformation info = UserMessagingPlatform.getConsentInformation(activity);
            ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
            builder.setTagForUnderAgeOfConsent(false);
            if (consent.adsAllowed && debugMode) {
                // Debug builds pretend to be in the EEA and register this device as a test device
                // so the consent form can be shown.
                ConsentDebugSettings debugSettings = new ConsentDebugSettings
                    .Builder(activity)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId(AdManager.getAndroidId(activity))
                    .build();
                builder.setConsentDebugSettings(debugSettings);
            }
            ConsentRequestParameters params = builder.build();
            // The success and failure listeners get the shared consent state, whose callback gives
            // the final result.
            info.requestConsentInfoUpdate(activity, params,
                new ConsentSuccessListener(info, consent, activity),
                new ConsentFailureListener(consent));
        }
    }

    public static AudioItemSet createQueueSet() {
        Context context = AppContext.getInstance().application;
        AudioItemSet set = new AudioItemSet();
        // The queue set uses -8 as both id and key; the mixer set below uses -7 and the tracks set
        // -1.
        set.id = -8;
        set.name = context.getString(R.string.queue);
        set.key = -8;
        return set;
    }

    public static AudioItemSet createMixerSet(String dirName) {
        Context context = AppContext.getInstance().application;
        AudioItemSet set = new AudioItemSet();
        set.id = -7;
        String[] names = DefaultNames.tabNames;
        // The folder name "Output" gets the mixer label; any other folder gets the recordings
        // label. The path is the folder under the app's music directory.
        set.name = context.getString("Output".equals(dirName) ? R.string.my_mixer : R.string.my_recordings);
        set.path = AppUtils.getDjMusicPath(dirName);
        return set;
    }

    public static AudioItemSet createTracksSet() {
        Context context = AppContext.getInstance().application;
        AudioItemSet set = new AudioItemSet();
        set.id = -1;
        set.name = context.getString(R.string.tracks);
        return set;
    }

    /**
     * Restores alpha, scale, translation and rotation to neutral so a reused view shows no
     * leftover animation state.
     */
    public static void resetViewAnimation(View view) {
        view.setAlpha(1.0f);
        view.setScaleY(1.0f);
        view.setScaleX(1.0f);
        view.setTranslationY(0);
        view.setTranslationX(0);
        view.setRotation(0);
        view.setRotationY(0);
        view.setRotationX(0);
        // The pivot is set to the center from the measured size; before measuring, both sizes are
        // 0 and the pivot lands at the top-left corner.
        view.setPivotY(view.getMeasuredHeight() / 2f);
        view.setPivotX(view.getMeasuredWidth() / 2f);
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(view);
        // The view's animator also loses its interpolator and start delay, so the next animation
        // starts from default settings.
        animator.setInterpolator(null);
        animator.setStartDelay(0L);
    }

    public static void addSystemUiFlags(View view, int flags) {
        // OR keeps the flags already set and adds the new ones.
        view.setSystemUiVisibility(view.getSystemUiVisibility() | flags);
    }

    public static List<String> getStoragePaths(Context context) {
        // The list is rebuilt when missing or empty, so an empty refresh is retried on the next
        // call. The cached list itself is returned, and changes made by a caller stay in the
        // cache.
        if (storagePaths == null || storagePaths.isEmpty()) {
            storagePaths = new ArrayList<>();
            storagePaths.addAll(FileUtils.refreshStoragePaths(context));
        }
        return storagePaths;
    }

    public static String getSecondaryStoragePath(Context context) {
        List<String> paths = getStoragePaths(context);
        // Fewer than two paths means there is no secondary storage, shown as "".
        if (paths.isEmpty() || paths.size() < 2) {
            return "";
        }
        final File external = Environment.getExternalStorageDirectory();
        String path = (external != null ? external.getAbsolutePath() : "");
        for (String s : paths) {
            // Returns the first path that is not under primary external storage. Example: with
            // primary "/storage/emulated/0" and paths ["/storage/emulated/0", "/storage/ABCD"],
            // the result is "/storage/ABCD".
            if (!s.startsWith(path)) {
                return s;
            }
        }
        return "";
    }

    public static String getSystemProperty(String key) {
        String result = null;
        BufferedReader reader = null;
        try {
            // Runs the getprop shell command and reads only its first line; the result stays null
            // on an IOException or when there is no output.
            Process process = Runtime.getRuntime().exec("getprop " + key);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            result = reader.readLine();
        } catch (IOException exception) {
            Logger.logException("BaseFloatPermissionAdapter", exception);
        } finally {
            AndroidUtils.closeQuietly(reader);
        }
        return result;
    }

    /**
     * Returns the last path segment, or null for null or empty input.
     */
    public static String getFileName(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            return file.getName();
        }
        return null;
    }

    /**
     * Created on first use by getSharedInstance and passed to each download task that
     * checkAppUpdate starts.
     */
    public static SamplePathResolver sharedInstance;

    public static SamplePathResolver getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SamplePathResolver();
        }
        return sharedInstance;
    }

    public static SamplerGroup createDefaultSamplerGroup() {
        SamplerGroup group = new SamplerGroup();
        group.id = "preset_id";
        group.title = "Default";
        group.description = "Instru Vocals";
        group.previewUrl = "file:///android_asset/sampler/preview.mp3";
        group.imageUrl = "file:///android_asset/sampler/icon.webp";
        // The 31 items are added in display order, not in asset file-number order.
        MathUtil.addSampleItem("sampler/audio_2.mp3", "Horn", group.items);
        MathUtil.addSampleItem("sampler/audio_1.mp3", "Come on", group.items);
        MathUtil.addSampleItem("sampler/audio_3.mp3", "Oh yeah", group.items);
        MathUtil.addSampleItem("sampler/audio_20.mp3", "Yes", group.items);
        MathUtil.addSampleItem("sampler/audio_27.mp3", "Ohh oh", group.items);
        MathUtil.addSampleItem("sampler/audio_19.mp3", "Whoosh", group.items);
        MathUtil.addSampleItem("sampler/audio_29.mp3", "Hello", group.items);
        MathUtil.addSampleItem("sampler/audio_30.mp3", "Let's go", group.items);
        MathUtil.addSampleItem("sampler/audio_31.mp3", "Surprise", group.items);
        MathUtil.addSampleItem("sampler/audio_16.mp3", "Prick", group.items);
        MathUtil.addSampleItem("sampler/audio_14.mp3", "Cymbal", group.items);
        MathUtil.addSampleItem("sampler/audio_28.mp3", "Trumpet", group.items);
        MathUtil.addSampleItem("sampler/audio_26.mp3", "DJing", group.items);
        MathUtil.addSampleItem("sampler/audio_24.mp3", "Beat", group.items);
        MathUtil.addSampleItem("sampler/audio_11.mp3", "Rhythm", group.items);
        MathUtil.addSampleItem("sampler/audio_12.mp3", "Walker", group.items);
        MathUtil.addSampleItem("sampler/audio_18.mp3", "Alarm", group.items);
        MathUtil.addSampleItem("sampler/audio_6.mp3", "Boing", group.items);
        MathUtil.addSampleItem("sampler/audio_15.mp3", "Boom", group.items);
        MathUtil.addSampleItem("sampler/audio_4.mp3", "Lazer", group.items);
        MathUtil.addSampleItem("sampler/audio_13.mp3", "Clap", group.items);
        MathUtil.addSampleItem("sampler/audio_5.mp3", "Gunshot", group.items);
        MathUtil.addSampleItem("sampler/audio_22.mp3", "DJScratch", group.items);
        MathUtil.addSampleItem("sampler/audio_21.mp3", "Scratch", group.items);
        MathUtil.addSampleItem("sampler/audio_17.mp3", "Squeak", group.items);
        MathUtil.addSampleItem("sampler/audio_10.mp3", "Crunchy", group.items);
        MathUtil.addSampleItem("sampler/audio_8.mp3", "Downlifter", group.items);
        MathUtil.addSampleItem("sampler/audio_9.mp3", "Uplifter", group.items);
        MathUtil.addSampleItem("sampler/audio_7.mp3", "Drums", group.items);
        MathUtil.addSampleItem("sampler/audio_23.mp3", "Countdown", group.items);
        MathUtil.addSampleItem("sampler/audio_25.mp3", "Applause", group.items);
        return group;
    }

    /**
     * Cache behind getStoragePaths and getSecondaryStoragePath; it is filled the first time either
     * is called.
     */
    public static List<String> storagePaths;

    public static PolicyLoader adsManager;
}
