/*
 * Base for ad showers: canShow gates a show, and doShow performs it with an optional agent.
 */
package ad.show;

import app.ads.agent.InterstitialAdAgent;

public abstract class AdShower {

	public abstract void doShow(InterstitialAdAgent agent, boolean useShower);

	public abstract boolean canShow();

}
