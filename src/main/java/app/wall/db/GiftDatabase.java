/*
 * Stores gift records in the SQLite table gift and reads them back. One shared instance owns a
 * connection holder around GiftDbHelper. Each method acquires the database from it and releases it
 * in a finally block, so acquire and release stay paired even when a query throws. saveGifts
 * upserts a list in one transaction keyed on package, countByVersion counts rows with a given
 * version, and readGift turns a cursor row into a GiftEntity. Errors are logged, not thrown.
 */
package app.wall.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.base.AppContext;
import app.base.Logger;
import app.db.proxy.DbConnectionHolder;
import app.privacy.AndroidUtils;
import app.gift.db.GiftDBManager;

import com.prisario.appwall.GiftEntity;

import java.util.List;

public class GiftDatabase {

    public static GiftDatabase INSTANCE;
    /**
     * Built from the application context when the instance is created, so AppContext must be ready
     * before the first getInstance call.
     */
    public DbConnectionHolder dbHelper = new DbConnectionHolder(new GiftDbHelper(AppContext.getInstance().context));

    public GiftDatabase() {
    }

    /**
     * Lazily creates the shared instance. The second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static GiftDatabase getInstance() {
        if (INSTANCE == null) {
            synchronized (GiftDBManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GiftDatabase();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Runs in one transaction. Any exception skips setTransactionSuccessful, so the transaction is
     * never marked successful and SQLite does not commit the list when it ends. Saving an entity
     * whose package already exists changes its fields but keeps its _id.
     */
    public void saveGifts(final List<GiftEntity> entities) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.acquire();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for (GiftEntity entity : entities) {
                values.clear();
                values.put("_index", entity.index);
                values.put("title", entity.title);
                values.put("details", entity.details);
                values.put("icon", entity.icon);
                values.put("poster", entity.poster);
                values.put("url", entity.url);
                values.put("version", entity.version);
                values.put("type", entity.type);
                values.put("target", entity.target);
                values.put("submitted", entity.submitted ? 1 : 0);
                values.put("clicked", entity.clicked);
                values.put("r_count", entity.rateCount);
                values.put("d_count", entity.dialogCount);
                values.put("l_count", entity.listCount);
                values.put("s_count", entity.sidebarCount);
                values.put("i_count", entity.interstitialCount);
                values.put("b_count", entity.bannerCount);
                // update returns the number of rows changed, and 0 means the package is new, so
                // package is added to the values and the row is inserted. Package is UNIQUE, so at
                // most one row matches.
                if (db.update("gift", values, "package=?", new String[]{entity.packageName}) <= 0) {
                    values.put("package", entity.packageName);
                    db.insert("gift", null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException("GameDBManager", e);
        } finally {
            AndroidUtils.endTransactionSafely(db);
            this.dbHelper.release();
        }
    }

    /**
     * Returns 0 when the cursor is null, holds no row, or the query throws.
     */
    public int countByVersion(final String s) {
        Cursor cursor = null;
        try {
            cursor = this.dbHelper.acquire().rawQuery("select count(_id) from gift where version = ?", new String[]{s});
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getInt(0);
            }
            return 0;
        } catch (Exception ex) {
            Logger.logException("GameDBManager", ex);
            return 0;
        } finally {
            AndroidUtils.closeCursor(cursor);
            this.dbHelper.release();
        }
    }

    /**
     * Reads the row the cursor is positioned on, and the caller moves and closes the cursor. Only
     * type is looked up defensively: when the cursor lacks it, getColumnIndex gives -1 and the
     * entity keeps its default type.
     */
    public final GiftEntity readGift(final Cursor cursor) {
        final GiftEntity giftEntity = new GiftEntity();
        giftEntity.index = cursor.getInt(cursor.getColumnIndex("_index"));
        giftEntity.packageName = cursor.getString(cursor.getColumnIndex("package"));
        giftEntity.title = cursor.getString(cursor.getColumnIndex("title"));
        giftEntity.details = cursor.getString(cursor.getColumnIndex("details"));
        giftEntity.icon = cursor.getString(cursor.getColumnIndex("icon"));
        giftEntity.poster = cursor.getString(cursor.getColumnIndex("poster"));
        giftEntity.url = cursor.getString(cursor.getColumnIndex("url"));
        giftEntity.version = cursor.getString(cursor.getColumnIndex("version"));
        giftEntity.clicked = cursor.getInt(cursor.getColumnIndex("clicked"));
        giftEntity.submitted = cursor.getInt(cursor.getColumnIndex("submitted")) != 0;
        giftEntity.rateCount = cursor.getInt(cursor.getColumnIndex("r_count"));
        giftEntity.dialogCount = cursor.getInt(cursor.getColumnIndex("d_count"));
        giftEntity.listCount = cursor.getInt(cursor.getColumnIndex("l_count"));
        giftEntity.sidebarCount = cursor.getInt(cursor.getColumnIndex("s_count"));
        giftEntity.interstitialCount = cursor.getInt(cursor.getColumnIndex("i_count"));
        giftEntity.bannerCount = cursor.getInt(cursor.getColumnIndex("b_count"));
        giftEntity.target = cursor.getString(cursor.getColumnIndex("target"));
        final int columnIndex = cursor.getColumnIndex("type");
        if (columnIndex != -1) {
            giftEntity.type = cursor.getString(columnIndex);
        }
        return giftEntity;
    }
}
