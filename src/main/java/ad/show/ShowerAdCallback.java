/*
 * Carries an ExitAdShower and its interstitial agent to a RateDialog as its RateCallback; it
 * declares no behaviour of its own.
 */
package ad.show;

import app.ads.agent.InterstitialAdAgent;
import ads.rate.RateDialog;

public final class ShowerAdCallback implements RateDialog.RateCallback {
    public final ExitAdShower shower;
    public final InterstitialAdAgent agent;

    public ShowerAdCallback(ExitAdShower exitAdShower, InterstitialAdAgent interstitialAdAgent) {
        this.shower = exitAdShower;
        this.agent = interstitialAdAgent;
    }
}
