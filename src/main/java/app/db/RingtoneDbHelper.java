/*
 * Opens ringtone.db at schema version 3 and hands table creation and upgrades to one
 * AudioTableSchema, so all the SQL lives in the schema class.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RingtoneDbHelper extends SQLiteOpenHelper {
    public DatabaseSchema schema;

    public RingtoneDbHelper(Context context) {
        super(context, "ringtone.db", null, 3);
        schema = new AudioTableSchema(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create tables
        schema.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both versions are passed through; the schema picks its steps from oldVersion.
        schema.upgradeTable(db, oldVersion, newVersion);
    }
}
