/*
 * Owns the SQLiteOpenHelper for the country lookup database, wrapped in a DbConnectionHolder. The
 * helper's callbacks only create the empty table at schema version 1.
 */
package app.common.country;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.db.proxy.DbConnectionHolder;

/**
 * Maps a country code (ISO 3166 alpha-2 or alpha-3, lower case) to the gift wall's country tag:
 * table country(iso2, iso3, tag) in "country.db". The app ships no rows, so every lookup falls back
 * to the caller's default tag.
 */
public class CountryDatabase {
    public static volatile CountryDatabase instance;
    public final DbConnectionHolder dbHelper;

    public CountryDatabase(Context context) {
        dbHelper = new DbConnectionHolder(new SQLiteOpenHelper(context, "country.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // IF NOT EXISTS makes the statement harmless when the table is already there.
                db.execSQL("CREATE TABLE IF NOT EXISTS country (iso2 TEXT, iso3 TEXT, tag TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        });
    }
}
