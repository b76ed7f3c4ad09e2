/*
 * Runnable that holds a BaseActivity and calls ActivityAutoMixer.start with it when run;
 * AutoMixClickListener hands it to AppUtils.showInterstitialAd.
 */
package app.mix.ui;

import com.prisario.mix.activity.ActivityAutoMixer;
import com.prisario.mix.base.BaseActivity;

public final class AutoMixRunnable implements Runnable {
    public final BaseActivity activity;

    public AutoMixRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ActivityAutoMixer.start(activity);
    }
}
