package app.ui.browser.storage;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.prisario.ringtone.entity.Audio;

import java.io.File;

/**
 * Where a rendered or cut audio is written and how it is published once done. createPath gives
 * the output file (its folder is created); updateStatus publishes the file to the media library
 * when the job succeeded and removes what was written when it did not. The listener, when given,
 * hears when the media scan of a published file is over.
 */
public abstract class StorageStrategy {
    public final Audio audio;

    public StorageStrategy(Audio audio) {
        this.audio = audio;
    }

    public String createPath(Context context) {
        File file = new File(audio.data);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public void updateStatus(Context context, MediaScannerConnection.OnScanCompletedListener listener, boolean success) {
        File file = new File(audio.data);
        if (success) {
            if (file.exists()) {
                audio.size = file.length();
            }
            publish(context, file, listener);
        } else if (file.exists()) {
            file.delete();
        }
    }

    public abstract void publish(Context context, File file, MediaScannerConnection.OnScanCompletedListener listener);
}
