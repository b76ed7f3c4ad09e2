/*
 * Runnable that opens AudioSelectActivity from the home fragment's activity, passing 1 as the mode
 * argument to start.
 */
package app.audio.library;

import com.prisario.ringtone.activity.AudioSelectActivity;

public final class AudioSelectOneStarter implements Runnable {
    public final HomeFragment host;

    public AudioSelectOneStarter(HomeFragment host) {
        this.host = host;
    }

    @Override
    public final void run() {
        AudioSelectActivity.start(this.host.activity, 1);
    }
}
