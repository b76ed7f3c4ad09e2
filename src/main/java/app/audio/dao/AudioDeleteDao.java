/*
 * Removes rows from audiotbl, either the row whose data column equals a path or one row per Audio
 * id in a list. Both methods open the database through BaseDao, log and swallow any exception, and
 * call release() in finally so each open is matched.
 */
package app.audio.dao;

import android.database.sqlite.SQLiteDatabase;

import com.prisario.ringtone.entity.Audio;

import app.base.Logger;
import app.privacy.AndroidUtils;

import java.util.List;

public class AudioDeleteDao extends BaseDao {
	public static AudioDeleteDao instance;

	public static AudioDeleteDao getInstance() {
		if (instance == null) {
			synchronized (AudioDeleteDao.class) {
				if (instance == null) {
					instance = new AudioDeleteDao();
				}
			}
		}
		return instance;
	}

	public void deleteByPath(String path) {
		try {
			SQLiteDatabase database = openDatabase();
			// String.valueOf turns a null path into the text "null", so a null argument matches
			// only rows whose data is that text.
			database.delete("audiotbl", "data = ?", new String[]{String.valueOf(path)});
		} catch (Exception e) {
			Logger.logException("BaseDao", e);
		} finally {
			release();
		}
	}

	public void deleteByIds(List<Audio> audioList) {
		SQLiteDatabase database = null;
		try {
			database = openDatabase();
			// All deletes share one transaction; if one throws, setTransactionSuccessful is
			// skipped and the batch is not marked to commit.
			database.beginTransaction();
			for (Audio audio : audioList) {
				database.delete("audiotbl", "_id = ?", new String[]{String.valueOf(audio.id)});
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
