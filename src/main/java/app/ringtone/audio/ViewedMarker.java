/*
 * Singleton task that performs one database update and then posts one EmptyEvent on the shared
 * AudioList. A failed update is only logged, and the database handle is released in every case.
 */
package app.ringtone.audio;

import android.content.ContentValues;

import com.prisario.ringtone.activity.AudioOutputActivity;

import app.audio.dao.BaseDao;
import app.audio.dao.AudioUpdateDao;
import app.base.Logger;
import app.model.event.EmptyEvent;
import app.ringtone.player.AudioList;

public final class ViewedMarker implements Runnable {

    public static final ViewedMarker INSTANCE = new ViewedMarker();

    @Override
    public void run() {
        int defaultType = AudioOutputActivity.DEFAULT_TYPE;
        // Marks every pending audio as viewed, then notifies the listeners.
        BaseDao dao = AudioUpdateDao.getInstance();
        ContentValues values = new ContentValues();
        values.put("viewed", 1);
        try {
            // Only rows with state 0 and viewed 0 change, so a second run changes nothing more.
            dao.openDatabase().update("audiotbl", values, "state = 0 and viewed = 0", null);
        } catch (Exception e) {
            Logger.logException("BaseDao", e);
        } finally {
            dao.release();
        }
        // Posted outside the try, so listeners are notified even when the update threw.
        AudioList.getInstance().post(new EmptyEvent());
    }
}
