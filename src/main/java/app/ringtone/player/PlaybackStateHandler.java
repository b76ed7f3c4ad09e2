/*
 * Watches activity count changes of types 1, 6, 7 and 8 and tracks a state equal to the count,
 * plus 1 while RenderService is running. Going from 0 to exactly 1 starts the MediaScanner content
 * observer on external audio. Going from exactly 1 to 0 abandons audio focus and stops the
 * observer. Other changes, such as 0 to 2, only update lastState.
 */
package app.ringtone.player;

import android.content.Context;
import android.provider.MediaStore;

import com.prisario.ringtone.service.RenderService;

import app.audio.scan3.MediaScanner;
import app.base.AppContext;
import app.privacy.AndroidUtils;

public class PlaybackStateHandler implements AppContext.ActivityCountListener {

    public int lastState;

    @Override
    public void onStateChanged(AppContext.ActivityCounts counts) {
        int type = counts.type;
        if (type == 1 || type == 6 || type == 7 || type == 8) {
            int state = (RenderService.isRunning ? 1 : 0) + counts.count;
            if (lastState == 0 && state == 1) {
                // start watching the media store
                MediaScanner scanner = MediaScanner.getInstance();
                Context context = AppContext.getInstance().context;
                // The observing flag keeps the observer from being registered twice.
                if (!scanner.observing) {
                    scanner.observing = true;
                    // The second argument is notifyForDescendants, which is true only on API 29
                    // and later.
                    context.getContentResolver()
                            .registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AndroidUtils.isSdkAtLeast(29), scanner.observer);
                }
            } else if (lastState == 1 && state == 0) {
                // Creates the shared AudioFocusHelper with double-checked locking, so an instance
                // exists to abandon focus with.
                if (AudioFocusHelper.instance == null) {
                    synchronized (AudioFocusHelper.class) {
                        if (AudioFocusHelper.instance == null) {
                            AudioFocusHelper.instance = new AudioFocusHelper(AppContext.getInstance().context);
                        }
                    }
                }
                // 放弃焦点
                AudioFocusHelper focusHelper = AudioFocusHelper.instance;
                focusHelper.audioManager.abandonAudioFocus(focusHelper);
                MediaScanner scanner = MediaScanner.getInstance();
                Context context = AppContext.getInstance().context;
                if (scanner.observing) {
                    scanner.observing = false;
                    context.getContentResolver().unregisterContentObserver(scanner.observer);
                }
            }
            lastState = state;
        }
    }
}
