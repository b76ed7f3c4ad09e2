/*
 * Reads Audio rows from audiotbl: the row with a given data path, or every row with state 0,
 * ordered by the clause AndroidUtils supplies. Each query closes its cursor before release() and
 * turns an exception into null or a partial list instead of throwing.
 */
package app.audio.dao;

import android.database.Cursor;

import com.prisario.ringtone.entity.Audio;

import app.base.Logger;
import app.privacy.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class AudioQueryDao extends BaseDao {
	public static AudioQueryDao instance;

	public static AudioQueryDao getInstance() {
		if (instance == null) {
			synchronized (AudioQueryDao.class) {
				if (instance == null) {
					instance = new AudioQueryDao();
				}
			}
		}
		return instance;
	}

	public Audio findByPath(String path) {
		Cursor cursor = null;
		try {
			cursor = openDatabase().rawQuery("select * from audiotbl where data = ?", new String[]{path});
			// Only the first match is returned; further rows with the same path are ignored.
			if (cursor != null && cursor.moveToNext()) {
				return toAudio(cursor);
			}
			return null;
		} catch (Exception e) {
			Logger.logException("BaseDao", e);
			return null;
		} finally {
			AndroidUtils.closeCursor(cursor);
			release();
		}
	}
	public List<Audio> findPending() {
		List<Audio> list = new ArrayList<Audio>();
		Cursor cursor = null;
		try {
			// The sort clause is appended with no space, so it must bring its own leading
			// separator.
			cursor = openDatabase().rawQuery(
					"select * from audiotbl where state = 0"
							+ AndroidUtils.getSortOrderClause(),
					null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					list.add(toAudio(cursor));
				}
			}
		} catch (Exception e) {
			// Rows added before the exception stay in the returned list.
			Logger.logException("BaseDao", e);
		} finally {
			AndroidUtils.closeCursor(cursor);
			release();
		}
		return list;
	}
}
