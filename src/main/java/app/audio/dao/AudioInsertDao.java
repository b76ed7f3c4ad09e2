/*
 * Writes a list of Audio objects into audiotbl in one transaction, converting each through
 * BaseDao.toContentValues.
 */
package app.audio.dao;

import android.database.sqlite.SQLiteDatabase;

import com.prisario.ringtone.entity.Audio;

import app.base.Logger;
import app.privacy.AndroidUtils;

import java.util.List;

public class AudioInsertDao extends BaseDao {
	public static AudioInsertDao instance;

	public static AudioInsertDao getInstance() {
		if (instance == null) {
			synchronized (AudioInsertDao.class) {
				if (instance == null) {
					instance = new AudioInsertDao();
				}
			}
		}
		return instance;
	}

	public void insertAll(List<Audio> audioList) {
		// Null or empty input returns before the database is opened, so no release() is owed.
		if (audioList == null || audioList.isEmpty()) {
			return;
		}
		SQLiteDatabase database = null;
		try {
			database = openDatabase();
			database.beginTransaction();
			for (Audio audio : audioList) {
				// CONFLICT_REPLACE removes any row the new one clashes with, so an id already
				// present ends up holding only the new values.
				database.insertWithOnConflict("audiotbl", null, toContentValues(audio), SQLiteDatabase.CONFLICT_REPLACE);
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.logException("BaseDao", e);
		} finally {
			AndroidUtils.endTransactionSafely(database);
			release();
		}
	}
}
