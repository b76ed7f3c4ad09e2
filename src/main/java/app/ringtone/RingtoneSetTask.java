/*
 * Applies a ringtone choice to one MediaStore audio item. It reduces the flag bits to a single
 * RingtoneManager type and sets IS_RINGTONE, IS_NOTIFICATION and IS_ALARM so that only that type
 * is marked. When asked, it makes the item the system default for that type. It then stores the
 * raw flags in the app's audio table and notifies the audio list. A failed MediaStore update is
 * only printed, while a failure in any later step shows the failure toast.
 */
package app.ringtone;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import app.base.Logger;
import app.base.ToastUtils;
import app.audio.dao.AudioUpdateDao;
import app.ringtone.player.AudioList;

import music.mixer.audio.effect.dj.mixer.R;

public class RingtoneSetTask implements Runnable {
    public final int typeFlags;
    public final int audioId;
    public final Activity activity;
    public final boolean setAsDefault;

    public RingtoneSetTask(int typeFlags, int audioId, Activity activity, boolean setAsDefault) {
        this.typeFlags = typeFlags;
        this.audioId = audioId;
        this.activity = activity;
        this.setAsDefault = setAsDefault;
    }

    @Override
    public void run() {
        try {
            int ringtoneTypes = 0;

            // Flag bits 2, 4 and 8 select alarm, notification and ringtone; later checks win
            if ((typeFlags & 2) != 0) {
                // For example, typeFlags 6 (bits 2 and 4) ends as TYPE_NOTIFICATION. Flags with
                // none of these bits leave 0, which clears all three type columns and skips
                // setting a default.
                ringtoneTypes = RingtoneManager.TYPE_ALARM;
            }

            if ((typeFlags & 4) != 0) {
                ringtoneTypes = RingtoneManager.TYPE_NOTIFICATION;
            }

            if ((typeFlags & 8) != 0) {
                ringtoneTypes = RingtoneManager.TYPE_RINGTONE;
            }

            // Content uri of the audio from its media id
            Uri newRingtoneUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
            try {
                ContentResolver resolver = activity.getContentResolver();
                ContentValues contentValues = new ContentValues();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Android 10 and later, the row is first marked pending. The second update
                    // clears the pending mark together with the new type columns.
                    contentValues.put(MediaStore.Audio.Media.IS_PENDING, 1);
                    resolver.update(newRingtoneUri, contentValues, null, null);
                }
                // Clearing drops the pending value before the second set of columns is built,
                // which adds its own IS_PENDING 0.
                contentValues.clear();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentValues.put(MediaStore.Audio.Media.IS_PENDING, 0);
                }
                contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, ringtoneTypes == RingtoneManager.TYPE_RINGTONE ? 1 : 0);
                contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, ringtoneTypes == RingtoneManager.TYPE_NOTIFICATION ? 1 : 0);
                contentValues.put(MediaStore.Audio.Media.IS_ALARM, ringtoneTypes == RingtoneManager.TYPE_ALARM ? 1 : 0);
                contentValues.put(MediaStore.Audio.Media.IS_MUSIC, 1);
                resolver.update(newRingtoneUri, contentValues, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Make it the system default when requested
            if (setAsDefault && ringtoneTypes != 0) {
                RingtoneManager.setActualDefaultRingtoneUri(activity, ringtoneTypes, newRingtoneUri);
            }

            // The raw flag bits are stored here, not the reduced RingtoneManager type.
            AudioUpdateDao.getInstance().updateAudioType(audioId, this.typeFlags);
            AudioList.getInstance().notifyDataChanged();
            ToastUtils.showToast(activity, R.string.dlg_ringtone_success);
        } catch (Exception e) {
            Logger.logException("RingtoneHelper", e);
            ToastUtils.showToast(activity, R.string.dlg_ringtone_failed);
        }
    }
}
