/*
 * Runnable that, when run, launches BeatMusicActivity from the home fragment's activity through
 * AndroidUtil.start.
 */
package app.audio.library;

import com.prisario.mix.activity.BeatMusicActivity;
import com.lb.library.AndroidUtil;

public final class BeatMusicStarter implements Runnable {
    public final HomeFragment host;

    public BeatMusicStarter(HomeFragment host) {
        this.host = host;
    }

    @Override
    public final void run() {
        AndroidUtil.start(host.activity, BeatMusicActivity.class);
    }
}
