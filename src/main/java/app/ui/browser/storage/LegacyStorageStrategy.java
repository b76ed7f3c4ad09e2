/*
 * Publishes a written file to the media library using the older storage rules.
 */
package app.ui.browser.storage;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.prisario.ringtone.entity.Audio;

import java.io.File;

/**
 * Below Android 11: the file is written straight to its public folder and announced with the
 * media-scanner broadcast; a listener is served by a scan of its own.
 */
public class LegacyStorageStrategy extends StorageStrategy {

    public LegacyStorageStrategy(Audio audio) {
        super(audio);
    }

    @Override
    public void publish(Context context, File file, MediaScannerConnection.OnScanCompletedListener listener) {
        // A waiting listener needs the scan call, since only it reports back.
        if (listener != null) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, listener);
        } else {
            // No onScanCompleted follows the broadcast, so the row keeps its path-based id.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
    }
}
