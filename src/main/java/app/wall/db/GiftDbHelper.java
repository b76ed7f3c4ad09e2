/*
 * Opens appwallgame.db at schema version 2. It creates the gift table on first use and upgrades
 * older files by adding the columns that version 2 introduced.
 */
package app.wall.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GiftDbHelper extends SQLiteOpenHelper {

    public GiftDbHelper(Context context) {
        super(context, "appwallgame.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fresh installs get the full version 2 schema. package is UNIQUE NOT NULL, which the
        // update-then-insert in GiftDatabase relies on to keep one row per package.
        db.execSQL("CREATE TABLE IF NOT EXISTS gift (_id INTEGER PRIMARY KEY AUTOINCREMENT,_index INTEGER DEFAULT 0,package TEXT UNIQUE NOT NULL, title TEXT, details TEXT, icon TEXT, url TEXT, poster TEXT, clicked INTEGER DEFAULT 0, submitted INTEGER DEFAULT 0, r_count INTEGER DEFAULT 0, d_count INTEGER DEFAULT 0, l_count INTEGER DEFAULT 0, s_count INTEGER DEFAULT 0, i_count INTEGER DEFAULT 0, b_count INTEGER DEFAULT 0, version TEXT, type TEXT, target TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing rows pick up the column defaults: 0 for the three counters and null for target.
        if (oldVersion < 2) {
            // add four column:s_count, i_count, b_count, target
            db.execSQL("ALTER TABLE gift ADD s_count INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE gift ADD i_count INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE gift ADD b_count INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE gift ADD target TEXT");
        }
    }

}
