/*
 * Listens to an exit interstitial on behalf of its ExitAdShower. When the ad opens, it replaces
 * any progress dialog with a new leave dialog, shown only if the activity is alive. When the ad
 * closes, it posts DelayedExitRunner two seconds later on the shower's main-thread handler to
 * finish the exit.
 */
package ad.show;

import android.app.Activity;

import app.ads.agent.AdStateListener;
import ads.rate.ProgressDialogHolder;
import music.mixer.audio.effect.dj.mixer.R;

public class ExitAdListener implements AdStateListener {
    public final ExitAdShower shower;

    public ExitAdListener(ExitAdShower shower) {
        this.shower = shower;
    }

    @Override
    public void onLoadResult(boolean success) {
    }

    @Override
    public void onAdShown() {
    }

    @Override
    public void onAdOpened() {
        Activity activity = shower.activity;
        ProgressDialogHolder.dismissCurrent();
        ProgressDialogHolder.current = new ProgressDialogHolder(activity, R.layout.adv_show_leave, true);
        if (activity != null && !activity.isFinishing()) {
            ProgressDialogHolder.current.show();
        }
    }

    @Override
    public void onAdClosed() {
        shower.handler.postDelayed(new DelayedExitRunner(this), 2000);
    }
}
