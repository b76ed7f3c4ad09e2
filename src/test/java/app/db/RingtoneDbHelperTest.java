/*
 * Checks that upgrading a version-one audio table with RingtoneDbHelper.onUpgrade lets rows store
 * an extension and gives them a viewed value of 1. The old schema is built by hand in an in-memory
 * database and upgraded from version 1 to 3. A row is then inserted and both new columns are read
 * back.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RingtoneDbHelperTest {

    @Test
    public void upgradeFromVersionOneAddsExtensionAndViewed() {
        Context context = RuntimeEnvironment.getApplication();
        // A null path gives an in-memory database, so no schema or rows carry over into other
        // tests.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table audiotbl (_id integer primary key, title text not null, data text not null,"
                + " size integer not null, duration integer not null, spell text not null, folder text not null,"
                + " artist text, album text, album_id integer, audio_type integer default 1,"
                + " output_type integer default 0, state integer default 0, date integer not null)");
        new RingtoneDbHelper(context).onUpgrade(db, 1, 3);

        ContentValues values = new ContentValues();
        values.put("title", "a");
        values.put("data", "/a.mp3");
        values.put("size", 1);
        values.put("duration", 2);
        values.put("spell", "a");
        values.put("folder", "/");
        values.put("date", 3);
        // Inserting extension only succeeds if the upgrade added that column; viewed is left out
        // on purpose.
        values.put("extension", "mp3");
        assertTrue(db.insert("audiotbl", null, values) > 0);
        try (Cursor c = db.rawQuery("select extension, viewed from audiotbl", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("mp3", c.getString(0));
            // The insert never set viewed, so this 1 comes from the column's default value.
            assertEquals(1, c.getInt(1));
        }
    }
}
