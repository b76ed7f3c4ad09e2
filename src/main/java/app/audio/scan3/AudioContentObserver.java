/*
 * Reacts to any change of the observed content, including its own, by scheduling a media scan.
 */
package app.audio.scan3;

import android.database.ContentObserver;

public class AudioContentObserver extends ContentObserver {

    public AudioContentObserver() {
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        MediaScanner.getInstance().scheduleScan();
    }
}
