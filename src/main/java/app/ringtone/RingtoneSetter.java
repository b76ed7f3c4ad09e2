/*
 * Entry point for setting a ringtone. When AndroidUtils.isMarshmallowOrLater() holds and the app
 * cannot write system settings, it stores the request in the static pending fields and opens the
 * system screen that grants that permission. Otherwise it clears the pending fields and runs a
 * RingtoneSetTask on the IO executor. Because the pending fields are static, a newer blocked
 * request replaces an older one.
 */
package app.ringtone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.base.Logger;
import app.base.ToastUtils;
import d.f.b.thread.AppConfig;
import app.privacy.AndroidUtils;

import music.mixer.audio.effect.dj.mixer.R;

public class RingtoneSetter {
    public static int pendingAudioId;
    public static int pendingTypeFlags;
    public static boolean pendingSetAsDefault;

    @SuppressLint("NewApi")
    public static void setRingtone(Activity activity, int audioId, int typeFlags, boolean setAsDefault) {

        if (AndroidUtils.isMarshmallowOrLater()) {
            if (!Settings.System.canWrite(activity)) {
                try {
                    // Remember the request until the write settings permission is granted
                    pendingAudioId = audioId;
                    pendingTypeFlags = typeFlags;
                    pendingSetAsDefault = setAsDefault;
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    // The package uri opens the write settings page for this app alone.
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // 19263 is the request code that the activity's result callback receives for
                    // this screen.
                    activity.startActivityForResult(intent, 19263);
                } catch (Exception e) {
                    Logger.logException("RingtoneHelper", e);

                    // Only the audio id is reset here; the type flags and default flag keep the
                    // values just stored.
                    pendingAudioId = 0;
                    ToastUtils.showTextToast(activity, 0, activity.getResources().getString(R.string.dlg_ringtone_failed));
                }
            } else {
                pendingAudioId = 0;
                pendingTypeFlags = 0;
                pendingSetAsDefault = false;
                AppConfig.getIoExecutor().execute(new RingtoneSetTask(typeFlags, audioId, activity, setAsDefault));
            }
        } else {
            pendingAudioId = 0;
            pendingTypeFlags = 0;
            pendingSetAsDefault = false;
            AppConfig.getIoExecutor().execute(new RingtoneSetTask(typeFlags, audioId, activity, setAsDefault));
        }
    }
}
