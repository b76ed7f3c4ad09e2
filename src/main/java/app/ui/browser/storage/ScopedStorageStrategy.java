/*
 * Publishes a finished file under scoped storage by always scanning it.
 */
package app.ui.browser.storage;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.prisario.ringtone.entity.Audio;

import java.io.File;

/**
 * Android 11 and later: media folders take direct file writes again, and the finished file is
 * added to the media library by a scan (the scanner broadcast no longer works there).
 */
public class ScopedStorageStrategy extends StorageStrategy {

    public ScopedStorageStrategy(Audio audio) {
        super(audio);
    }

    @Override
    public void publish(Context context, File file, MediaScannerConnection.OnScanCompletedListener listener) {
        // The listener is passed even when null; the scan then runs and no one is told when it
        // ends.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, listener);
    }
}
