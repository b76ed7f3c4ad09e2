/*
 * Changes columns of one audiotbl row, picked by _id: duration, title with path, state, audio
 * type, or the id itself. Every method opens the database, runs a single update, logs and swallows
 * exceptions, and calls release() in finally. Only updateTitleAndPath reports whether a row
 * changed.
 */
package app.audio.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.ringtone.entity.Audio;

import app.base.Logger;

public class AudioUpdateDao extends BaseDao {
	public static AudioUpdateDao instance;

	public static AudioUpdateDao getInstance() {
		if (instance == null) {
			synchronized (AudioUpdateDao.class) {
				if (instance == null) {
					instance = new AudioUpdateDao();
				}
			}
		}
		return instance;
	}

	public void updateDuration(Audio audio, int duration) {
		try {
			SQLiteDatabase database = openDatabase();
			ContentValues values = new ContentValues();
			values.put("duration", duration);
			// An id with no matching row is not an error; nothing changes and nothing is reported.
			database.update("audiotbl", values, "_id = ?", new String[]{
					String.valueOf(audio.id)
			});
		} catch (Exception e) {
			Logger.logException("BaseDao", e);
		} finally {
			release();
		}
	}

	public boolean updateTitleAndPath(Audio audio, String title, String path) {
		// Starting at -1 makes a thrown update return false; a count of 0, for an id no longer in
		// the table, also gives false.
		int updateCount = -1;
		try {
			SQLiteDatabase database = openDatabase();
			ContentValues values = new ContentValues();
			values.put("title", title);
			values.put("data", path);
			updateCount = database.update("audiotbl", values, "_id = ?", new String[]{
					String.valueOf(audio.id)
			});
		} catch (Exception e) {
			Logger.logException("BaseDao", e);
		} finally {
			release();
		}
		return updateCount > 0;
	}

	public void updateState(Audio audio, int state) {
		try {
			SQLiteDatabase database = openDatabase();
			ContentValues values = new ContentValues();
			// Rows set to state 0 are the ones AudioQueryDao.findPending returns.
			values.put("state", state);
			database.update("audiotbl", values, "_id = ?", new String[]{
					String.valueOf(audio.id)
			});
		} catch (Exception e) {
			Logger.logException("BaseDao", e);
		} finally {
			release();
		}
	}


	/**
	 * Takes a bare id rather than an Audio, so the row is found without an Audio object.
	 */
	public void updateAudioType(int audioId, int audioType) {
		try {
			SQLiteDatabase database = openDatabase();
			ContentValues values = new ContentValues();
			values.put("audio_type", audioType);
			database.update("audiotbl", values, "_id = ?", new String[]{
					String.valueOf(audioId)
			});
		} catch (Exception e) {
			Logger.logException("BaseDao", e);
		} finally {
			release();
		}

	}

	/**
	 * Moves a row to the id the media store gave its file; conflictAlgorithm says what happens when
	 * a row already stands under the new id (SQLiteDatabase.CONFLICT_*).
	 */
	public void updateId(int oldId, int newId, int conflictAlgorithm) {
		try {
			SQLiteDatabase database = openDatabase();
			ContentValues values = new ContentValues();
			values.put("_id", newId);
			// For example, with CONFLICT_REPLACE a row already at newId is deleted and this row
			// takes its place; with CONFLICT_IGNORE the update is skipped and the row keeps oldId.
			database.updateWithOnConflict("audiotbl", values, "_id = ?", new String[]{
					String.valueOf(oldId)
			}, conflictAlgorithm);
		} catch (Exception e) {
			Logger.logException("BaseDao", e);
		} finally {
			release();
		}
	}
}
