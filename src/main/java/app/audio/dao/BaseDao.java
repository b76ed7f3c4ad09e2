/*
 * Base of the audio DAOs: keeps the RingtoneDatabaseManager, lends out its database through
 * openDatabase(), hands it back through release(), and maps between Audio objects and audiotbl
 * rows. toContentValues builds the values for inserts; toAudio rebuilds an Audio from the cursor's
 * current row. Subclasses call openDatabase() per operation and never keep the database.
 */
package app.audio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.ringtone.entity.Audio;

import app.db.RingtoneDatabaseManager;

public abstract class BaseDao {
	/**
	 * Fetched once at construction; all database access of a subclass goes through it.
	 */
	public final RingtoneDatabaseManager manager;

	public BaseDao() {
		this.manager = RingtoneDatabaseManager.getInstance();
	}

	// Each openDatabase() call is balanced by one release() call.
	public void release() {
		manager.closeDatabase();
	}

	/**
	 * Some fields go to columns with other names (quality to output_type, lastModified to date,
	 * ringType to viewed). toAudio must read back the same pairs.
	 */
	public ContentValues toContentValues(Audio audio) {
		ContentValues values = new ContentValues();
		values.put("_id", audio.id);
		// String.valueOf stores a null title or path as the text "null", not SQL NULL, unlike the
		// other string fields, which are put as they are.
		values.put("title", String.valueOf(audio.title));
		values.put("data", String.valueOf(audio.data));
		values.put("size", audio.size);
		values.put("duration", audio.duration);
		values.put("spell", audio.spell);
		values.put("extension", audio.extension);
		values.put("folder", audio.folder);
		values.put("artist", audio.artist);
		values.put("album", audio.album);
		values.put("album_id", audio.albumId);
		values.put("audio_type", audio.audioType);
		values.put("output_type", audio.quality);
		values.put("state", audio.state);
		values.put("date", audio.lastModified);
		values.put("viewed", audio.ringType);
		return values;
	}

	public Audio toAudio(Cursor cursor) {
		Audio audio = new Audio();
		// getColumnIndex returns -1 for an absent column, so the cursor must carry every column
		// read here; the callers query with select *.
		audio.id = cursor.getInt(cursor.getColumnIndex("_id"));
		audio.title = cursor.getString(cursor.getColumnIndex("title"));
		audio.data = cursor.getString(cursor.getColumnIndex("data"));
		// size, albumId and lastModified are read as long, the rest of the numbers as int.
		audio.size = cursor.getLong(cursor.getColumnIndex("size"));
		audio.duration = cursor.getInt(cursor.getColumnIndex("duration"));
		audio.spell = cursor.getString(cursor.getColumnIndex("spell"));
		audio.extension = cursor.getString(cursor.getColumnIndex("extension"));
		audio.folder = cursor.getString(cursor.getColumnIndex("folder"));
		audio.artist = cursor.getString(cursor.getColumnIndex("artist"));
		audio.album = cursor.getString(cursor.getColumnIndex("album"));
		audio.albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
		audio.audioType = cursor.getInt(cursor.getColumnIndex("audio_type"));
		audio.quality = cursor.getInt(cursor.getColumnIndex("output_type"));
		audio.state = cursor.getInt(cursor.getColumnIndex("state"));
		audio.lastModified = cursor.getLong(cursor.getColumnIndex("date"));
		audio.ringType = cursor.getInt(cursor.getColumnIndex("viewed"));
		return audio;
	}

	/**
	 * Each call must be followed by release(), even when the work fails.
	 */
	public SQLiteDatabase openDatabase() {
		return manager.openDatabase();
	}
}
