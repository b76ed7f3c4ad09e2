/*
 * Static helpers for an app-wall gift feature. They read per-placement counters from a lazily
 * created preference store and pick theme colors. They show gift images by trying a memory cache,
 * then the disk cache path, then a network download. They build a request context tagged with the
 * device country, run HTTP load tasks under a scheduled timeout, and parse gift XML to move gift
 * data kept in old preferences into the gift database. The static `debug` flag controls all of
 * this class's logging.
 */
package ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import com.prisario.appwall.GiftEntity;

import app.base.AppContext;
import app.base.FileUtils;
import app.base.Logger;
import app.common.base.http.HttpConnectionHolder;
import app.common.base.http.HttpTaskManager;
import app.prefs.hook.SharedPreferenceHelper;
import d.f.b.thread.AppConfig;
import app.common.country.CountryDatabase;
import ad.prefs.AdPrefs;
import app.billing.ProductInfo;
import app.billing.event.SubscriptionPeriod;
import app.privacy.AndroidUtils;
import appwall.ReferrerInfo;
import app.gift.db.GiftDBManager;
import app.wall.gift.GiftConfig;
import app.wall.image.DiskLoader;
import app.wall.image.ImageCache;
import app.wall.image.ImageLoader;
import app.wall.image.ImageViewCallback;
import app.lib.wall.data.config.RequestContext;
import app.wall.config.HttpLoadTask;
import app.lib.wall.resource.PropertiesLoader;
import app.lib.wall.resource.ResourceUrls;
import app.support.text.util.MathUtil;

import music.mixer.audio.effect.dj.mixer.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

public final class AppLog {
    /**
     * When false, logError and the debug checks in loadData, migrateGifts and preloadImage log
     * nothing and print no stack traces.
     */
    public static boolean debug = false;
    /**
     * Stays null until getSettings first runs, so callers should go through that method rather
     * than read this field.
     */
    public static SharedPreferenceHelper settings;

    // ─── Environment & preferences ───

    public static boolean isAvailable() {
        Application app = AppContext.getInstance().application;
        // Reports no network while the application reference is still unset, without touching the
        // network check.
        return app != null && AndroidUtils.isNetworkAvailable(app);
    }

    public static SharedPreferenceHelper getSettings() {
        // The second null check inside the lock keeps two threads that both saw null from each
        // creating a helper.
        if (settings == null) {
            synchronized (AdPrefs.class) {
                if (settings == null) {
                    settings = new SharedPreferenceHelper("appwall_gift");
                }
            }
        }
        return settings;
    }

    // ─── Remote config keys ───

    public static int getStartIndex(String pref) {
        // A stored value wins; otherwise the default is 2 for "banner" and 0 for any other
        // placement, e.g. getStartIndex("banner") with no saved "start_index_banner" returns 2.
        return getSettings().getInt(MathUtil.concat("start_index_", pref), "banner".equals(pref) ? 2 : 0);
    }

    public static int getShowCount(String pref) {
        return getSettings().getInt(MathUtil.concat("show_count_", pref), GiftConfig.showCountOf(pref));
    }

    public static int getShowLimit(String pref) {
        return getSettings().getInt(MathUtil.concat("show_limit_", pref), GiftConfig.limitOf(pref));
    }

    public static long getLastTime() {
        // resolvePreferences may return null; both this and getVersion then fall back to the same
        // default as a missing key (0 or "0").
        SharedPreferences prefs = getSettings().resolvePreferences();
        return prefs != null ? prefs.getLong("lastTime", 0) : 0;
    }

    public static String getVersion() {
        SharedPreferences prefs = getSettings().resolvePreferences();
        return prefs != null ? prefs.getString("version", "0") : "0";
    }

    // ─── Colors & images ───

    public static int getBackgroundColor(boolean darkMode) {
        // Colors are ARGB ints with alpha in the top byte: darkMode gives black (0x1a is 26 of
        // 255, about 10% opaque), otherwise white (0x26, about 15%).
        return darkMode ? 0x1a000000 : 0x26ffffff;
    }

    public static int getTextColor(boolean darkMode) {
        return darkMode ? 0x4d000000 : 0x60ffffff;
    }

    public static int getStrokeColor(boolean darkMode) {
        return darkMode ? 0x66000000 : 0xccffffff;
    }

    public static int getShadowColor(boolean darkMode) {
        // The only fully opaque result is the light-mode white 0xffffffff.
        return darkMode ? 0xde000000 : 0xffffffff;
    }

    public static int getDividerColor(boolean darkMode) {
        return darkMode ? 0x66000000 : 0x4dffffff;
    }

    public static int getHighlightColor(boolean darkMode) {
        return darkMode ? 0x8a000000 : 0xb3ffffff;
    }

    public static Bitmap loadCachedBitmap(String url) {
        // Memory is checked first; a disk decode is stored back into memory so the next call hits
        // there.
        Bitmap bitmap = ImageCache.getBitmap(url);
        if (bitmap != null) {
            return bitmap;
        }
        // Returns null when neither cache holds the image; unlike displayImage, this never starts
        // a download.
        Bitmap decoded = DiskLoader.decodeBitmap(url, ResourceUrls.getCachePath(url));
        if (decoded != null) {
            ImageCache.putBitmap(url, decoded);
        }
        return decoded;
    }

    public static void displayGiftIcon(ImageView imageView, String url) {
        Context context = imageView.getContext();
        Drawable placeholder = AppCompatResources.getDrawable(context, R.drawable.gift_default_icon);
        displayImage(imageView, url, placeholder);
    }

    public static void displayImage(ImageView imageView, String url, Drawable placeholder) {
        ImageViewCallback callback = new ImageViewCallback(imageView, placeholder);
        // The callback holds the view through a reference whose get() can return null, so every
        // use re-reads it and skips the view when it is gone.
        ImageView view = callback.viewRef.get();
        if (view != null) {
            // The tag is set before any loading, even for a null url, so the view always records
            // the latest requested URL.
            view.setTag(R.id.appwall_load_tag_id, url);
        }
        // A null url goes straight to the failure callback without touching any cache.
        if (url == null) {
            callback.onLoadFailed(url);
            return;
        }
        // A memory hit completes synchronously on the calling thread.
        Bitmap cached = ImageCache.getBitmap(url);
        if (cached != null) {
            callback.onLoadComplete(url, cached);
            return;
        }
        ImageView currentView = callback.viewRef.get();
        if (currentView != null) {
            // The placeholder shows while the disk or network load runs.
            currentView.setImageDrawable(callback.placeHolder);
        }
        String path = ResourceUrls.getCachePath(url);
        // With no cached file at the path, ImageLoader downloads to that path instead of decoding
        // locally.
        if (!FileUtils.exists(path)) {
            ImageLoader.load(callback, url, path);
            return;
        }
        // Requests are merged: if a disk task for this url and path is already pending, the
        // callback joins it rather than starting a second decode.
        DiskLoader.LoadTask existing = DiskLoader.findTask(url, path);
        if (existing == null) {
            DiskLoader.LoadTask newTask = new DiskLoader.LoadTask(url, path);
            // The callback is added before the task is published to pendingTasks and executed, so
            // it is in the list before the task can run.
            synchronized (newTask.callbacks) {
                newTask.callbacks.add(callback);
            }
            synchronized (DiskLoader.pendingTasks) {
                DiskLoader.pendingTasks.add(newTask);
            }
            AppConfig.getIoExecutor().execute(newTask);
        } else {
            synchronized (existing.callbacks) {
                existing.callbacks.add(callback);
            }
        }
    }

    // ─── Appwall config ───

    public static RequestContext buildGiftConfig() {
        RequestContext config = new RequestContext();
        config.context = AppContext.getInstance().application;
        // Two properties files are read into separate wall descriptions for the same context.
        config.appWallInfo = PropertiesLoader.load(config.context, "pop.properties");
        config.gameWallInfo = PropertiesLoader.load(config.context, "pop_game.properties");

        String countryCode = null;
        try {
            // getISO3Country can throw for some locales; the resource locale is tried first, then
            // the default locale.
            countryCode = config.context.getResources().getConfiguration().locale.getISO3Country();
        } catch (Exception e) {
            logError("GiftDownloader", e);
        }
        if (countryCode == null) {
            try {
                countryCode = Locale.getDefault().getISO3Country();
            } catch (Exception e2) {
                logError("GiftDownloader", e2);
            }
        }
        // "default" survives when no country code is found, the query fails, or no row matches.
        String tag = "default";
        if (CountryDatabase.instance == null) {
            synchronized (CountryDatabase.class) {
                if (CountryDatabase.instance == null) {
                    CountryDatabase.instance = new CountryDatabase(config.context.getApplicationContext());
                }
            }
        }
        CountryDatabase countryDb = CountryDatabase.instance;
        // The code is lowercased, so "DEU" and "deu" look up the same row.
        String cc = countryCode != null ? countryCode.toLowerCase() : null;
        Cursor cursor = null;
        try {
            // The same code is tested against both iso2 and iso3 columns, so a two- or
            // three-letter code works; only the first row's tag is used.
            cursor = countryDb.dbHelper.acquire().query("country", new String[]{"tag"}, "iso2 = ? or iso3 = ?", new String[]{cc, cc}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                tag = cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.logException("CountryHelper", e);
        } finally {
            // The cursor is closed and the helper released in finally, so an exception in the
            // query still frees both.
            AndroidUtils.closeCursor(cursor);
            countryDb.dbHelper.release();
        }
        config.tag = tag;
        return config;
    }

    // ─── Network loading & parsing ───

    public static <T> T loadData(HttpLoadTask<T> task) {
        T result = null;
        // The whole request repeats while task.isCacheable() is true after a pass; each pass gets
        // a fresh connection and timeout, and the last pass's result is returned.
        do {
            // stays 0 unless the timeout message was scheduled
            int taskId = 0;
            HttpURLConnection connection = null;
            try {
                // onPrepare runs before getUrl so the task can set up its URL first.
                task.onPrepare();
                String url = task.getUrl();
                if (debug) {
                    Log.i("GiftHttpManager", "loadDataFromUrl:" + url);
                }
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("GET");
                // Connect timeout is 15 s and read timeout is 451 s.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(451000);
                HttpTaskManager manager = HttpTaskManager.getInstance();
                HttpConnectionHolder timer = new HttpConnectionHolder(connection);
                // The id comes from a shared counter and is reused by cancelTimeout in finally.
                // The delay 466000 ms equals 451000 + 15000, so the TimeoutTask fires only after
                // both timeouts would have run out.
                int id = manager.counter.incrementAndGet();
                Handler h = manager.getHandler();
                // schedule a timeout for this connection
                h.sendMessageDelayed(h.obtainMessage(id, new HttpTaskManager.TimeoutTask(timer, null)), 466000L);
                taskId = id;
                // Called before connect() because request properties on an HttpURLConnection must
                // be set before the connection opens.
                task.onConnected(connection);
                connection.connect();
                result = task.parseResponse(url, connection);
            } catch (Exception error) {
                logError("GiftHttpManager", error);
                // Failures anywhere in the pass, including in onPrepare or parsing, reach onError,
                // and its return value becomes the result.
                result = task.onError(error);
            } finally {
                // On every pass, in this order: the timeout message is removed, the connection is
                // dropped, and the task is told it finished.
                HttpTaskManager.getInstance().cancelTimeout(taskId);
                AndroidUtils.disconnectQuietly(connection);
                task.onFinish();
                if (debug) {
                    Log.i("GiftHttpManager", "loadDataFromUrl result:" + result);
                }
            }
        } while (task.isCacheable());
        return result;
    }

    public static List<GiftEntity> parseGiftXml(String xml, String baseUrl, String referrer, String version) {
        ArrayList<GiftEntity> entities = new ArrayList<>();
        ByteArrayInputStream stream = null;
        try {
            // A null xml throws here, is caught below, and yields an empty list.
            stream = new ByteArrayInputStream(xml.getBytes());
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, "UTF-8");
            int eventType = parser.getEventType();
            // Starts as a detached entity: child tags before the first gift element fill it, but
            // it is never added, so they are dropped.
            GiftEntity entity = new GiftEntity();
            // 1 = END_DOCUMENT, 2 = START_TAG
            while (eventType != 1) {
                if (eventType == 2) {
                    String tag = parser.getName();
                    // Each gift start tag appends a new entity, and the child tags that follow
                    // fill that one.
                    if ("gift".equals(tag)) {
                        entity = new GiftEntity();
                        entities.add(entity);
                    } else if ("title".equals(tag)) {
                        // nextText returns the element's text and leaves the parser on its end
                        // tag, so the next() below moves past it.
                        entity.title = parser.nextText();
                    } else if ("detailed".equals(tag)) {
                        entity.details = parser.nextText();
                    } else if ("icon_imagePath".equals(tag)) {
                        // Icon and poster get baseUrl prepended, and marketUrl gets referrer
                        // appended, e.g. base "B" and text "i.png" give "Bi.png".
                        entity.icon = baseUrl + parser.nextText();
                    } else if ("posterPath".equals(tag)) {
                        entity.poster = baseUrl + parser.nextText();
                    } else if ("marketUrl".equals(tag)) {
                        entity.url = parser.nextText() + referrer;
                    } else if ("packageName".equals(tag)) {
                        entity.packageName = parser.nextText();
                    } else if ("apptype".equals(tag)) {
                        entity.type = parser.nextText();
                    } else if ("showTarget".equals(tag)) {
                        entity.target = parser.nextText();
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // On a parse error, the entities read so far are kept and the partial list is
            // returned.
            logError("GiftMigration", e);
        } finally {
            AndroidUtils.closeQuietly(stream);
        }
        // Index follows list order after parsing, and every entity is stamped with the same
        // version.
        int count = entities.size();
        for (int i = 0; i < count; i++) {
            GiftEntity entity = entities.get(i);
            entity.index = i;
            entity.version = version;
        }
        return entities;
    }

    // ─── Migration & preloading ───

    public static void migrateGifts(ReferrerInfo config, SharedPreferences settings, String xml, String version) {
        try {
            // The stored image base URL wins over config.title.
            String imageBase = settings.getString("preference_image_base_url", config.title);
            String referrer = config.buildReferrerParam();
            List<GiftEntity> gifts = parseGiftXml(xml, imageBase, referrer, version);

            ArrayList<String> clickedList = new ArrayList<>();
            // Package names are stored joined with '&' and empty pieces are skipped, e.g. "a&&b"
            // gives [a, b].
            String clickedStr = settings.getString("preference_clicked_packagenames", null);
            if (clickedStr != null) {
                for (String s : clickedStr.split("&")) {
                    if (!TextUtils.isEmpty(s)) {
                        clickedList.add(s);
                    }
                }
            }

            ArrayList<String> submittedList = new ArrayList<>();
            String submittedStr = settings.getString("preference_update_packagenames", null);
            if (submittedStr != null) {
                for (String s : submittedStr.split("&")) {
                    if (!TextUtils.isEmpty(s)) {
                        submittedList.add(s);
                    }
                }
            }

            for (GiftEntity gift : gifts) {
                String pkg = gift.packageName;
                // Per-package counters come from keys ending in the package name and default to 0.
                gift.rateCount = settings.getInt("preference_rate_show_" + pkg, 0);
                gift.dialogCount = settings.getInt("preference_display_count_" + pkg, 0);
                gift.listCount = settings.getInt("preference_list_show_" + pkg, 0);

                // Each match removes one occurrence, so after the loop the lists hold only names
                // with no matching gift (or extra duplicates), and those leftovers go to
                // markClickedAndSubmitted.
                int clickedIdx = clickedList.indexOf(pkg);
                if (clickedIdx >= 0) {
                    gift.clicked = 1;
                    clickedList.remove(clickedIdx);
                }

                int submittedIdx = submittedList.indexOf(pkg);
                if (submittedIdx >= 0) {
                    gift.submitted = true;
                    submittedList.remove(submittedIdx);
                }
            }

            GiftDBManager.getInstance().saveGifts(gifts, true, true);
            GiftDBManager.getInstance().markClickedAndSubmitted(clickedList, submittedList);
            if (debug) {
                Log.e("GiftMigration", "migrateGiftList giftEntities:" + AndroidUtils.sizeOf(gifts));
            }
        } catch (Exception error) {
            if (debug) {
                error.printStackTrace();
            }
        }
    }

    public static void clearOldPreferences(SharedPreferences prefs) {
        Map<String, ?> all = prefs.getAll();
        if (all != null && !all.isEmpty()) {
            ArrayList<String> toRemove = new ArrayList<>();
            Set<String> keys = all.keySet();
            // Matching is by prefix, so the three prefixes ending in '_' remove every per-package
            // counter key.
            collectKeysWithPrefix(toRemove, keys, "preference_gift_version");
            collectKeysWithPrefix(toRemove, keys, "preference_update_interval");
            collectKeysWithPrefix(toRemove, keys, "preference_update_subinterval");
            collectKeysWithPrefix(toRemove, keys, "preference_appwall_data");
            collectKeysWithPrefix(toRemove, keys, "preference_last_appwall_update");
            collectKeysWithPrefix(toRemove, keys, "preference_clicked_packagenames");
            collectKeysWithPrefix(toRemove, keys, "preference_update_packagenames");
            collectKeysWithPrefix(toRemove, keys, "preference_image_base_url");
            collectKeysWithPrefix(toRemove, keys, "preference_last_succeed_url");
            collectKeysWithPrefix(toRemove, keys, "preference_rate_show_");
            collectKeysWithPrefix(toRemove, keys, "preference_display_count_");
            collectKeysWithPrefix(toRemove, keys, "preference_list_show_");
            // Nothing is written when no key matched; otherwise commit writes synchronously.
            if (!toRemove.isEmpty()) {
                SharedPreferences.Editor editor = prefs.edit();
                for (String key : toRemove) {
                    editor.remove(key);
                }
                editor.commit();
            }
        }
    }

    public static void preloadImage(String url) {
        if (debug) {
            Log.i("AppWallBitmapLoader", "url:" + url);
        }
        String path = ResourceUrls.getCachePath(url);
        // An image already on disk is skipped; otherwise it downloads with a null callback, so no
        // view is updated.
        if (FileUtils.exists(path)) {
            return;
        }
        ImageLoader.load(null, url, path);
    }

    // ─── Formatting helpers ───

    public static String formatPeriodTip(Context ctx, ProductInfo info) {
        if (!TextUtils.isEmpty(info.freeTrialPeriod)) {
            String start = info.freeTrialPeriod.toUpperCase();
            SubscriptionPeriod period = SubscriptionPeriod.ZERO;
            if (!TextUtils.isEmpty(start)) {
                // The uppercased text must match the period pattern: group 1 is the sign and
                // groups 2 to 5 are years, months, weeks and days.
                Matcher m = SubscriptionPeriod.PATTERN.matcher(start);
                if (m.matches()) {
                    int sign = 1;
                    if ("-".equals(m.group(1))) {
                        sign = -1;
                    }
                    String yString = m.group(2);
                    String mString = m.group(3);
                    String wString = m.group(4);
                    String dString = m.group(5);
                    // At least one unit must be present; otherwise the period stays ZERO.
                    if (yString != null || mString != null || dString != null || wString != null) {
                        try {
                            int y = SubscriptionPeriod.parseUnit(start, yString, sign);
                            int m1 = SubscriptionPeriod.parseUnit(start, mString, sign);
                            int w = SubscriptionPeriod.parseUnit(start, wString, sign);
                            int d = SubscriptionPeriod.parseUnit(start, dString, sign);
                            // Weeks are folded into days, e.g. "P1W" gives 7 days.
                            period = new SubscriptionPeriod(y, m1, Math.addExact(d, Math.multiplyExact(w, 7)));
                        } catch (NumberFormatException e) {
                            Logger.logException("Period", e);
                        }
                    }
                }
            }
            // Approximates a month as 30 days and a year as 12 months: "P1Y" gives 360, "P1M2D"
            // gives 32. A zero, negative or unparsable period returns "".
            long totalDays = ((period.years * 12L + period.months) * 30L) + period.days;
            if (totalDays > 0) {
                return ctx.getString(R.string.purchase_free_tip, String.valueOf(totalDays));
            }
        }
        return "";
    }

    // ─── Navigation helpers ───

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // The app's own package counts as installed without a lookup; an unknown package makes
            // getPackageInfo throw, which returns false.
            if (!context.getPackageName().equals(packageName)
                    && context.getPackageManager().getPackageInfo(packageName, 16384) == null) {
                return false;
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static void showProductUnavailable(Activity activity, String sku) {
        // The store gave no details for this sku, so no purchase flow can start.
        android.widget.Toast.makeText(activity, R.string.purchase_product_unavailable, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void openSubscriptions(Activity activity, String sku) {
        // A null sku opens the general subscriptions page; otherwise the sku and this app's
        // package are added as query parameters.
        String url = sku == null
                ? "https://play.google.com/store/account/subscriptions"
                : String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", sku, activity.getPackageName());
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        // NEW_TASK lets the store page open as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    // ─── Helpers ───

    public static void collectKeysWithPrefix(List<String> result, Set<String> keys, String prefix) {
        for (String key : keys) {
            // Null keys are skipped; matches are appended to result without removing duplicates.
            if (key != null && key.startsWith(prefix)) {
                result.add(key);
            }
        }
    }

    public static void logError(String tag, Exception e) {
        // Nothing is logged when debug is off.
        if (debug) {
            Log.e(tag, AndroidUtils.getStackTraceString(e));
        }
    }
}
