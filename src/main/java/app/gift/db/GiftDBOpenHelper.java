/*
 * Creates and upgrades the appwall.db database holding the gift table, at schema version 6.
 * onCreate builds the full current table, with a unique, non-null package and flag and counter
 * columns defaulting to 0. onUpgrade runs every step whose version is above the old one. From
 * version 3 that means dropping gift_strings, adding s_count and i_count, then b_count, then
 * target.
 */
package app.gift.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ads.AppLog;

public class GiftDBOpenHelper extends SQLiteOpenHelper {
    public GiftDBOpenHelper(Context context) {
        super(context, "appwall.db", null, 6);
    }

    public void onCreate(SQLiteDatabase db) {
        // A fresh database gets every column here, and onUpgrade does not run for it.
        db.execSQL("CREATE TABLE IF NOT EXISTS gift (_id INTEGER PRIMARY KEY AUTOINCREMENT,_index INTEGER DEFAULT 0,package TEXT UNIQUE NOT NULL, title TEXT, details TEXT, icon TEXT, url TEXT, poster TEXT, clicked INTEGER DEFAULT 0, submitted INTEGER DEFAULT 0, r_count INTEGER DEFAULT 0, d_count INTEGER DEFAULT 0, l_count INTEGER DEFAULT 0, s_count INTEGER DEFAULT 0, i_count INTEGER DEFAULT 0, b_count INTEGER DEFAULT 0, version TEXT, type TEXT, target TEXT )");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only this step catches its SQLException, so a failure here is logged and the later steps
        // still run; a failure in any later step propagates out of onUpgrade.
        if (oldVersion < 2) {
            try {
                db.execSQL("ALTER TABLE gift ADD type text");
            } catch (SQLException e) {
                AppLog.logError("GiftDBOpenHelper", e);
            }
        }
        if (oldVersion < 4) {
            db.execSQL("DROP TABLE IF EXISTS gift_strings");
            db.execSQL("ALTER TABLE gift ADD s_count INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE gift ADD i_count INTEGER DEFAULT 0");
        }
        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE gift ADD b_count INTEGER DEFAULT 0");
        }
        if (oldVersion < 6) {
            db.execSQL("ALTER TABLE gift ADD target TEXT");
        }
    }
}
