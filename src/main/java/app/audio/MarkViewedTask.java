/*
 * Marks one audio row as viewed. run takes the Audio held by the item view and sets its viewed
 * column to 1 in audiotbl through the shared update DAO. A view with no audio changes nothing. An
 * update error is only logged, and the DAO is released in finally after every openDatabase
 * attempt.
 */
package app.audio;

import android.content.ContentValues;

import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.AudioOutputItemView;

import app.base.Logger;
import app.audio.dao.AudioUpdateDao;
import app.audio.dao.BaseDao;

import java.util.Objects;

public final class MarkViewedTask implements Runnable {
    public final AudioOutputItemView outputView;

    public MarkViewedTask(AudioOutputItemView outputView) {
        this.outputView = outputView;
    }

    @Override
    public final void run() {
        AudioOutputItemView outputView = this.outputView;
        Objects.requireNonNull(outputView);
        BaseDao dao = AudioUpdateDao.getInstance();
        Audio audio = outputView.audio;
        Objects.requireNonNull(dao);
        if (audio != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("viewed", 1);
            try {
                // The row is matched by _id against audio.id, passed as a bound string argument.
                dao.openDatabase().update("audiotbl", contentValues, "_id = ?", new String[]{String.valueOf(audio.id)});
            } catch (Exception e) {
                Logger.logException("", e);
            } finally {
                dao.release();
            }
        }
    }
}
