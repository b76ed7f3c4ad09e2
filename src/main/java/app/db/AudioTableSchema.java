/*
 * Defines the audiotbl table that holds audio entries. createTable issues the full current column
 * set, and upgradeTable adds the columns an older table lacks through ALTER TABLE steps.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class AudioTableSchema extends DatabaseSchema {
    public AudioTableSchema(Context context) {
        super(context);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // Both extension and viewed appear here as well as in upgradeTable, so a new table and an
        // upgraded one end with the same columns.
        db.execSQL("create table if not exists audiotbl (_id integer primary key "
                + ",title text not null "
                + ",data text not null "
                + ",size integer not null"
                + ",duration integer not null "
                + ",spell text not null "
                + ",extension text"
                + ",folder text not null "
                + ",artist text "
                + ",album text "
                + ",album_id integer"
                + ",audio_type integer default 1"
                + ",output_type integer default 0"
                + ",state integer default 0"
                + ",date integer not null"
                + ",viewed integer default 1"
                + ")");
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables from before version 2 have no extension column, so it is added ahead of viewed.
        if (oldVersion < 2) db.execSQL("ALTER TABLE audiotbl ADD extension text");
        // New version, add viewed column
        db.execSQL("ALTER TABLE audiotbl ADD viewed integer default 1");
    }
}
