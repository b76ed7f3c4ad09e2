/*
 * SQLiteOpenHelper for playlist.db at schema version 1. onCreate makes the playlist table and the
 * playlist_map table, and upgrades do nothing.
 */
package app.mixer.media.library.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens playlist.db: the user's playlists and the rows of songs in each playlist and in the queue
 * (p_id -8).
 */
public class PlaylistDbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "playlist.db";
    public static final int DB_VERSION = 1;

    public PlaylistDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists playlist(_id integer primary key autoincrement, name text, setup_time integer)");
        // Each playlist_map row copies a song's title, album, artist, path and duration under its
        // p_id, so a set can be listed from this table alone. The sort column orders rows within
        // one p_id.
        db.execSQL("create table if not exists playlist_map(_id integer primary key autoincrement, p_id integer, a_id integer, title text, album text, album_Id integer, artist text, data text, duration integer, sort integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
