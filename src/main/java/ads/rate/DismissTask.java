/*
 * Runnable that ends a RateDialog's exit flow: when dismissOnFinish is set, it treats the dialog's
 * callback as a ShowerAdCallback and either shows that callback's pending ad or runs the shower's
 * exit action directly.
 */
package ads.rate;

import java.util.Objects;

import app.ads.agent.BaseAd;
import ad.show.ExitAdListener;
import ad.show.ExitAdShower;
import ad.show.ShowerAdCallback;

public final class DismissTask implements Runnable {
    public final RateDialog host;
    public final boolean success;
    public final boolean dismissOnFinish;

    public DismissTask(RateDialog host, boolean success, boolean dismissOnFinish) {
        this.host = host;
        this.success = success;
        this.dismissOnFinish = dismissOnFinish;
    }

    @Override // java.lang.Runnable
    public final void run() {
        RateDialog.RateCallback listener = this.host.callback;
        if (listener != null) {
            // The callback must be a ShowerAdCallback, or this cast throws ClassCastException.
            ShowerAdCallback exitAdListener = (ShowerAdCallback) listener;
            ExitAdShower shower = exitAdListener.shower;
            BaseAd ad = exitAdListener.agent;
            // Checked before dismissOnFinish, so a null shower throws NullPointerException even
            // when nothing would be shown.
            Objects.requireNonNull(shower);
            if (this.dismissOnFinish) {
                // show the pending ad if there is one, otherwise finish right away
                if (ad != null) {
                    // The ExitAdListener is attached before show so it receives the ad's show and
                    // close events for this shower.
                    ad.addListener(new ExitAdListener(shower));
                    ad.show(shower.activity);
                } else {
                    shower.onExit.run();
                }
            }
        }
    }
}
