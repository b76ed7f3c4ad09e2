/*
 * Stores and reads gift entries in the gift table of the SQLite database opened by
 * GiftDBOpenHelper, shared through one lazily built instance. Each method takes the database from
 * the DbConnectionHolder with acquire inside a try and calls release in its finally block.
 * saveGifts and markClickedAndSubmitted update by package and insert when no row matched, while
 * updateEntities and updateEntity only update, with a GiftUpdater choosing the columns. queryGifts
 * reads one version's rows, adds device state such as install and cache flags, and replaces titles
 * and details with localized strings chosen by type.
 */
package app.gift.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;

import com.prisario.appwall.GiftEntity;

import ads.AppLog;
import app.privacy.AndroidUtils;
import app.base.AppContext;
import app.base.FileUtils;
import app.base.GiftUpdater;
import app.base.Logger;
import app.db.proxy.DbConnectionHolder;
import app.lib.wall.resource.ResourceUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class GiftDBManager {
    public static GiftDBManager instance = null;
    /**
     * Shared by all methods; each acquire on it is followed by a release in a finally block.
     */
    public DbConnectionHolder dbHelper;

    public GiftDBManager() {
        // AppContext must already hold a context when the first getInstance call runs.
        this.dbHelper = new DbConnectionHolder(new GiftDBOpenHelper(AppContext.getInstance().context));
    }

    /**
     * The null check is repeated inside the class lock, so two threads racing here build only one
     * manager.
     */
    public static GiftDBManager getInstance() {
        if (instance == null) {
            synchronized (GiftDBManager.class) {
                if (instance == null) {
                    instance = new GiftDBManager();
                }
            }
        }
        return instance;
    }

    /**
     * Maps the current cursor row to a new GiftEntity, and submitted becomes true for any non-zero
     * value. Every column except type is looked up without a check, so the query must select them
     * all.
     */
    public final GiftEntity readEntity(Cursor c) {
        GiftEntity entity = new GiftEntity();
        entity.index = c.getInt(c.getColumnIndex("_index"));
        entity.packageName = c.getString(c.getColumnIndex("package"));
        entity.title = c.getString(c.getColumnIndex("title"));
        entity.details = c.getString(c.getColumnIndex("details"));
        entity.icon = c.getString(c.getColumnIndex("icon"));
        entity.poster = c.getString(c.getColumnIndex("poster"));
        entity.url = c.getString(c.getColumnIndex("url"));
        entity.version = c.getString(c.getColumnIndex("version"));
        entity.clicked = c.getInt(c.getColumnIndex("clicked"));
        entity.submitted = c.getInt(c.getColumnIndex("submitted")) != 0;
        entity.rateCount = c.getInt(c.getColumnIndex("r_count"));
        entity.dialogCount = c.getInt(c.getColumnIndex("d_count"));
        entity.listCount = c.getInt(c.getColumnIndex("l_count"));
        entity.sidebarCount = c.getInt(c.getColumnIndex("s_count"));
        entity.interstitialCount = c.getInt(c.getColumnIndex("i_count"));
        entity.bannerCount = c.getInt(c.getColumnIndex("b_count"));
        entity.target = c.getString(c.getColumnIndex("target"));
        // getColumnIndex returns -1 when the column is absent, and type then keeps the entity's
        // default.
        int idx = c.getColumnIndex("type");
        if (idx != -1) {
            entity.type = c.getString(idx);
        }
        return entity;
    }

    /**
     * Returns the gifts stored for version, ordered by _index, with runtime flags filled in. On a
     * query error the error is logged, and the rows read so far are still returned and localized.
     */
    public List<GiftEntity> queryGifts(Context context, String version) {
        ArrayList<GiftEntity> result = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.dbHelper.acquire().rawQuery("select * from gift where version = ? order by _index asc", new String[]{version});
            int count = 0;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GiftEntity gift = readEntity(cursor);
                    int nextCount = count + 1;
                    // The stored _index is replaced by the position in the sorted result, so
                    // stored values 3, 7 and 9 become 0, 1 and 2.
                    gift.index = count;
                    // The install and cache flags are computed on each read from the device and
                    // the resource cache, not from stored columns.
                    gift.installed = AppLog.isPackageInstalled(context, gift.packageName);
                    gift.iconCached = FileUtils.exists(ResourceUrls.getCachePath(gift.icon));
                    String poster = gift.poster;
                    // A gift with no poster counts as not cached.
                    gift.posterCached = poster != null ? FileUtils.exists(ResourceUrls.getCachePath(poster)) : false;
                    result.add(gift);
                    count = nextCount;
                }
            }
        } catch (Exception e) {
            AppLog.logError("GiftDBManager", e);
        } finally {
            // The cursor is closed and the connection released before localization, which needs no
            // database.
            AndroidUtils.closeCursor(cursor);
            this.dbHelper.release();
        }
        if (!result.isEmpty()) {
            // Localized title and detail strings per gift type; the detail text is picked pseudo-randomly
            HashMap<String, GiftLanguage> languages = new HashMap<>();
            languages.put("music", new GiftLanguage(R.string.g_music_title, new int[]{R.string.g_music_0, R.string.g_music_1, R.string.g_music_2, R.string.g_music_3, R.string.g_music_4, R.string.g_music_5, R.string.g_music_6, R.string.g_music_7}));
            languages.put("video", new GiftLanguage(R.string.g_video_title, new int[]{R.string.g_video_0, R.string.g_video_1, R.string.g_video_2, R.string.g_video_3}));
            languages.put("videoHd", new GiftLanguage(R.string.g_video_hd_title, new int[]{R.string.g_video_hd_0, R.string.g_video_hd_1, R.string.g_video_hd_2, R.string.g_video_hd_3}));
            languages.put("cameraHd", new GiftLanguage(R.string.g_camera_hd_title, new int[]{R.string.g_camera_hd_0, R.string.g_camera_hd_1, R.string.g_camera_hd_2, R.string.g_camera_hd_3}));
            languages.put("cameraSelfie", new GiftLanguage(R.string.g_camera_selfie_title, new int[]{R.string.g_camera_selfie_0, R.string.g_camera_selfie_1, R.string.g_camera_selfie_2, R.string.g_camera_selfie_3}));
            languages.put("cameraAr", new GiftLanguage(R.string.g_camera_ar_title, new int[]{R.string.g_camera_ar_0, R.string.g_camera_ar_1, R.string.g_camera_ar_2, R.string.g_camera_ar_3}));
            languages.put("cameraBeauty", new GiftLanguage(R.string.g_camera_beauty_title, new int[]{R.string.g_camera_beauty_0, R.string.g_camera_beauty_1, R.string.g_camera_beauty_2, R.string.g_camera_beauty_3}));
            languages.put("browserWeb", new GiftLanguage(R.string.g_browser_web_title, new int[]{R.string.g_browser_web_0, R.string.g_browser_web_1, R.string.g_browser_web_2, R.string.g_browser_web_3}));
            languages.put("browser", new GiftLanguage(R.string.g_browser_title, new int[]{R.string.g_browser_0, R.string.g_browser_1, R.string.g_browser_2, R.string.g_browser_3}));
            languages.put("galleryPhoto", new GiftLanguage(R.string.g_gallery_photo_title, new int[]{R.string.g_gallery_photo_0, R.string.g_gallery_photo_1, R.string.g_gallery_photo_2, R.string.g_gallery_photo_3}));
            languages.put("gallery", new GiftLanguage(R.string.g_gallery_title, new int[]{R.string.g_gallery_0, R.string.g_gallery_1, R.string.g_gallery_2, R.string.g_gallery_3}));
            languages.put("galleryPrivate", new GiftLanguage(R.string.g_gallery_private_title, new int[]{R.string.g_gallery_private_0, R.string.g_gallery_private_1, R.string.g_gallery_private_2, R.string.g_gallery_private_3}));
            languages.put("galleryHd", new GiftLanguage(R.string.g_gallery_hd_title, new int[]{R.string.g_gallery_hd_0, R.string.g_gallery_hd_1, R.string.g_gallery_hd_2, R.string.g_gallery_hd_3}));
            languages.put("gallery3d", new GiftLanguage(R.string.g_gallery_3d_title, new int[]{R.string.g_gallery_3d_0, R.string.g_gallery_3d_1, R.string.g_gallery_3d_2, R.string.g_gallery_3d_3}));
            languages.put("weatherForecast", new GiftLanguage(R.string.g_weather_forecast_title, new int[]{R.string.g_weather_forecast_0, R.string.g_weather_forecast_1, R.string.g_weather_forecast_2, R.string.g_weather_forecast_3}));
            languages.put("weatherRadar", new GiftLanguage(R.string.g_weather_radar_title, new int[]{R.string.g_weather_radar_0, R.string.g_weather_radar_1, R.string.g_weather_radar_2, R.string.g_weather_radar_3}));
            languages.put("weather", new GiftLanguage(R.string.g_weather_title, new int[]{R.string.g_weather_0, R.string.g_weather_1, R.string.g_weather_2, R.string.g_weather_3}));
            languages.put("equalizer", new GiftLanguage(R.string.g_equalizer_title, new int[]{R.string.g_equalizer_0, R.string.g_equalizer_1, R.string.g_equalizer_2, R.string.g_equalizer_3}));
            languages.put("equalizerVolumeBooster", new GiftLanguage(R.string.g_equalizer_volume_title, new int[]{R.string.g_equalizer_volume_0, R.string.g_equalizer_volume_1, R.string.g_equalizer_volume_2, R.string.g_equalizer_volume_3}));
            languages.put("equalizerBassBooster", new GiftLanguage(R.string.g_equalizer_bass_title, new int[]{R.string.g_equalizer_bass_0, R.string.g_equalizer_bass_1, R.string.g_equalizer_bass_2, R.string.g_equalizer_bass_3}));
            languages.put("equalizerMusic", new GiftLanguage(R.string.g_equalizer_music_title, new int[]{R.string.g_equalizer_music_0, R.string.g_equalizer_music_1, R.string.g_equalizer_music_2, R.string.g_equalizer_music_3}));
            languages.put("photoeditor", new GiftLanguage(R.string.g_peditor_title, new int[]{R.string.g_peditor_0, R.string.g_peditor_1, R.string.g_peditor_2, R.string.g_peditor_3}));
            languages.put("collageMaker", new GiftLanguage(R.string.g_collage_maker_title, new int[]{R.string.g_collage_maker_0, R.string.g_collage_maker_1, R.string.g_collage_maker_2, R.string.g_collage_maker_3}));
            languages.put("collagePhoto", new GiftLanguage(R.string.g_collage_photo_title, new int[]{R.string.g_collage_photo_0, R.string.g_collage_photo_1, R.string.g_collage_photo_2, R.string.g_collage_photo_3}));
            languages.put("collagePhotoGrid", new GiftLanguage(R.string.g_collage_photo_grid_title, new int[]{R.string.g_collage_photo_grid_0, R.string.g_collage_photo_grid_1, R.string.g_collage_photo_grid_2, R.string.g_collage_photo_grid_3}));
            languages.put("veditor", new GiftLanguage(R.string.g_veditor_title, new int[]{R.string.g_veditor_0, R.string.g_veditor_1, R.string.g_veditor_2, R.string.g_veditor_3}));
            languages.put("veditorMaker", new GiftLanguage(R.string.g_veditor_maker_title, new int[]{R.string.g_veditor_maker_0, R.string.g_veditor_maker_1, R.string.g_veditor_maker_2, R.string.g_veditor_maker_3}));
            languages.put("veditorSlideshowMaker", new GiftLanguage(R.string.g_veditor_slideshow_maker_title, new int[]{R.string.g_veditor_slideshow_maker_0, R.string.g_veditor_slideshow_maker_1, R.string.g_veditor_slideshow_maker_2, R.string.g_veditor_slideshow_maker_3}));
            languages.put("veditorSlideshow", new GiftLanguage(R.string.g_veditor_slideshow_title, new int[]{R.string.g_veditor_slideshow_0, R.string.g_veditor_slideshow_1, R.string.g_veditor_slideshow_2, R.string.g_veditor_slideshow_3}));
            languages.put("veditorSlideshowPhoto", new GiftLanguage(R.string.g_veditor_slideshow_photo_title, new int[]{R.string.g_veditor_slideshow_photo_0, R.string.g_veditor_slideshow_photo_1, R.string.g_veditor_slideshow_photo_2, R.string.g_veditor_slideshow_photo_3}));
            languages.put("lock", new GiftLanguage(R.string.g_lock_title, new int[]{R.string.g_lock_0, R.string.g_lock_1, R.string.g_lock_2, R.string.g_lock_3}));
            languages.put("cleanerPhone", new GiftLanguage(R.string.g_cleaner_phone_title, new int[]{R.string.g_cleaner_phone_0, R.string.g_cleaner_phone_1, R.string.g_cleaner_phone_2, R.string.g_cleaner_phone_3}));
            languages.put("cleanerMaster", new GiftLanguage(R.string.g_cleaner_master_title, new int[]{R.string.g_cleaner_master_0, R.string.g_cleaner_master_1, R.string.g_cleaner_master_2, R.string.g_cleaner_master_3}));
            languages.put("note", new GiftLanguage(R.string.g_note_title, new int[]{R.string.g_note_0, R.string.g_note_1, R.string.g_note_2, R.string.g_note_3}));
            languages.put("noteBook", new GiftLanguage(R.string.g_note_book_title, new int[]{R.string.g_note_book_0, R.string.g_note_book_1, R.string.g_note_book_2, R.string.g_note_book_3}));
            languages.put("ringtoneMaker", new GiftLanguage(R.string.g_ringtone_maker_title, new int[]{R.string.g_ringtone_maker_0, R.string.g_ringtone_maker_1, R.string.g_ringtone_maker_2}));
            languages.put("ringtoneCutter", new GiftLanguage(R.string.g_ringtone_cutter_title, new int[]{R.string.g_ringtone_cutter_0, R.string.g_ringtone_cutter_1, R.string.g_ringtone_cutter_2}));
            languages.put("barcodeScanner", new GiftLanguage(R.string.g_barcode_scanner_title, new int[]{R.string.g_barcode_scanner_0, R.string.g_barcode_scanner_1, R.string.g_barcode_scanner_2, R.string.g_barcode_scanner_3}));
            languages.put("barcodeQRScanner", new GiftLanguage(R.string.g_barcode_qr_title, new int[]{R.string.g_barcode_qr_0, R.string.g_barcode_qr_1, R.string.g_barcode_qr_2, R.string.g_barcode_qr_3}));
            languages.put("ebookReader", new GiftLanguage(R.string.g_ebook_reader_title, new int[]{R.string.g_ebook_reader_0, R.string.g_ebook_reader_1}));
            languages.put("recorderVoice", new GiftLanguage(R.string.g_recorder_voice_title, new int[]{R.string.g_recorder_voice_0, R.string.g_recorder_voice_1, R.string.g_recorder_voice_2}));
            languages.put("launcher", new GiftLanguage(R.string.g_launcher_title, new int[]{R.string.g_launcher_0, R.string.g_launcher_1, R.string.g_launcher_2}));
            // One value is taken per call, so every gift in this result uses the same detail
            // position. For example, rand 10 picks entry 2 of the eight music details (10 % 8) and
            // entry 2 of any four-entry list (10 % 4).
            int rand = Math.abs((int) SystemClock.elapsedRealtime());
            for (GiftEntity each : result) {
                String type = each.type;
                // Gifts with no type, or with a type absent from the map, keep the title and
                // details read from the database.
                if (type != null) {
                    GiftLanguage lang = (GiftLanguage) languages.get(type);
                    if (lang != null) {
                        try {
                            String title = context.getString(lang.titleRes);
                            // An empty localized string leaves the stored text in place.
                            if (!TextUtils.isEmpty(title)) {
                                each.title = title;
                            }
                            int[] detailIds = lang.detailRes;
                            String details = context.getString(detailIds[rand % detailIds.length]);
                            if (!TextUtils.isEmpty(details)) {
                                each.details = details;
                            }
                        } catch (Exception e2) {
                            // A failed resource lookup only skips this gift; the gifts after it
                            // are still localized.
                            Logger.logException("GiftLanguage", e2);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Upserts each gift by package in a single transaction. asSubmitted decides whether submitted
     * is written, and withClick whether clicked and the six placement counters are. When a column
     * is left out, an existing row keeps its value and a new row gets the schema default of 0.
     */
    public void saveGifts(List<GiftEntity> list, boolean asSubmitted, boolean withClick) {
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.acquire();
            db.beginTransaction();
            // One ContentValues is reused, and the clear at the start of each pass keeps the
            // previous gift's columns out of this one.
            ContentValues values = new ContentValues();
            for (GiftEntity item : list) {
                values.clear();
                values.put("_index", Integer.valueOf(item.index));
                values.put("title", item.title);
                values.put("details", item.details);
                values.put("icon", item.icon);
                values.put("poster", item.poster);
                values.put("url", item.url);
                values.put("version", item.version);
                values.put("type", item.type);
                values.put("target", item.target);
                if (asSubmitted) {
                    values.put("submitted", Integer.valueOf(item.submitted ? 1 : 0));
                }
                if (withClick) {
                    values.put("clicked", Integer.valueOf(item.clicked));
                    values.put("r_count", Integer.valueOf(item.rateCount));
                    values.put("d_count", Integer.valueOf(item.dialogCount));
                    values.put("l_count", Integer.valueOf(item.listCount));
                    values.put("s_count", Integer.valueOf(item.sidebarCount));
                    values.put("i_count", Integer.valueOf(item.interstitialCount));
                    values.put("b_count", Integer.valueOf(item.bannerCount));
                }
                // update returns the number of matched rows, and zero means the package has no row
                // yet. Package is added to the values only for the insert, since the update
                // already matches on it.
                if (db.update("gift", values, "package=?", new String[]{item.packageName}) <= 0) {
                    values.put("package", item.packageName);
                    db.insert("gift", null, values);
                }
            }
            // Reached only when every row was written; otherwise the transaction ends without this
            // mark and none of the batch's writes are kept.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.logError("GiftDBManager", e);
        } finally {
            AndroidUtils.endTransactionSafely(db);
            this.dbHelper.release();
        }
    }

    /**
     * Sets clicked to 1 for each package in clicks and submitted to 1 for each in submits, all in
     * one transaction. A package with no row gets a new row holding only the package and that
     * flag, with other columns at their defaults. A package listed in both ends with both flags
     * set.
     */
    public void markClickedAndSubmitted(List<String> clicks, List<String> submits) {
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.acquire();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for (String item : clicks) {
                values.clear();
                values.put("clicked", Integer.valueOf(1));
                if (db.update("gift", values, "package=?", new String[]{item}) <= 0) {
                    values.put("package", item);
                    db.insert("gift", null, values);
                }
            }
            for (String item2 : submits) {
                values.clear();
                values.put("submitted", Integer.valueOf(1));
                if (db.update("gift", values, "package=?", new String[]{item2}) <= 0) {
                    values.put("package", item2);
                    db.insert("gift", null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.logError("GiftDBManager", e);
        } finally {
            AndroidUtils.endTransactionSafely(db);
            this.dbHelper.release();
        }
    }

    /**
     * Applies the updater to each entity in one transaction, matching rows by package name.
     * Because of the casts below, the updater must be a GiftCountUpdater; any other type throws in
     * the cast, which is logged, and the batch is not kept. Entities with no matching row are
     * skipped, since nothing is inserted here.
     */
    public void updateEntities(List<GiftEntity> entities, GiftUpdater<GiftEntity> updater) {
        // An empty batch returns without acquiring the database.
        if (AndroidUtils.sizeOf(entities) != 0) {
            SQLiteDatabase db = null;
            try {
                db = this.dbHelper.acquire();
                db.beginTransaction();
                ContentValues values = new ContentValues();
                for (GiftEntity item : entities) {
                    values.clear();
                    ((GiftCountUpdater) updater).fillValues(values, item);
                    // The where clause is fixed here rather than taken from toKey, and
                    // toStringArray supplies the package name for it.
                    db.update("gift", values, "package = ?", ((GiftCountUpdater) updater).toStringArray(item));
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                AppLog.logError("GiftDBManager", e);
            } finally {
                AndroidUtils.endTransactionSafely(db);
                this.dbHelper.release();
            }
        }
    }

    /**
     * Updates one row outside any transaction, with the table, where clause and arguments all
     * taken from the updater; for a GiftCountUpdater that is the gift row with the entity's
     * package. Errors are logged and release still runs.
     */
    public void updateEntity(GiftEntity entity, GiftUpdater<GiftEntity> updater) {
        try {
            SQLiteDatabase db = this.dbHelper.acquire();
            ContentValues values = new ContentValues();
            updater.fillValues(values, entity);
            db.update(updater.getTableName(), values, updater.toKey(entity), updater.toStringArray(entity));
        } catch (Exception e) {
            AppLog.logError("GiftDBManager", e);
        } finally {
            this.dbHelper.release();
        }
    }
}
