package app.listener;

import com.prisario.mix.activity.MainActivity;

/**
 * Copies leftWave's content width in pixels (getMaxSampleCount) into the activity's minWidth,
 * the floor that toWaveWidthDp keeps to.
 */
public final class MainActivityRefresher implements Runnable {
    public final MainActivity activity;

    public MainActivityRefresher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity view = this.activity;
        view.minWidth = view.leftWave.getMaxSampleCount();
    }
}
