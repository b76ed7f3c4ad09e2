/*
 * Holds the scratch-sound file names, a cache of BASS stream handles keyed by name, and the handle
 * of the sound now playing. A handler on the main thread pauses that sound when any message
 * arrives, and releaseSamples frees every cached stream.
 */
package app.audio.mixer.stream;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.un4seen.bass.BASS;
import com.un4seen.bass.helper.BassError;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class DiscSoundPlayer {

    public static final String[] discSounds = new String[] {
            "disc_scraping_1.mp3", "disc_scraping_2.mp3", "disc_scraping_3.mp3", "disc_scraping_4.mp3"
    };
    // pauses the playing scratch sound when a message arrives
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message param1Message) {
            if (BassError.isHandleValid(DiscSoundPlayer.this.channelHandle)) {
                BASS.BASS_ChannelPause(DiscSoundPlayer.this.channelHandle);
                DiscSoundPlayer.this.channelHandle = 0;
            }
        }
    };

    public void releaseSamples() {
        for (Integer handle : this.sampleHandles.values())
            BASS.BASS_StreamFree(handle);
        // Emptied after freeing, so later lookups cannot return handles that were already freed.
        this.sampleHandles.clear();
    }
    public final Map<String, Integer> sampleHandles = new HashMap<>();
    public final Random random = new Random();
    public int channelHandle;
}
