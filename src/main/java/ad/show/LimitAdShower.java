/*
 * Adds a frequency cap keyed by placement to DefaultAdShower. Each doShow bumps a static counter
 * shared by all instances, canShow allows a show only once that counter reaches the needed count,
 * and an ad being shown or opened resets it. The first doShow after AdManager.appOpenPending is
 * set also records the first-start state and increments the stored app-open count.
 */
package ad.show;

import android.app.Activity;
import android.util.Log;

import app.ads.agent.InterstitialAdAgent;
import ad.prefs.AdPrefs;
import ad.request.state.AdManager;
import app.privacy.AndroidUtils;
import app.base.Logger;

public class LimitAdShower extends DefaultAdShower {

    /**
     * Static, so every placement shares one counter; TimedAdShower also resets it at launch.
     */
    public static int shownCount;

    public static boolean firstShow = true;

    public final String placement;

    public int maxCount = 1;
    public int maxLimit;

    public LimitAdShower(Activity activity, String placement) {
        super(activity);
        this.placement = placement;
        this.maxLimit = 20;
    }

    @Override
    public void onAdShown() {
        super.onAdShown();
        shownCount = 0;
        if (firstShow) {
            firstShow = false;
        }
    }

    @Override
    public boolean canShow() {
        if (Logger.enabled) {
            Log.v("LimitShower", "sIntervalCount:" + shownCount + " max:" + this.getMaxLimit());
        }

        int enableMask = 0;
        if (!AdManager.blocked && AdManager.isTypeEnabled(2, true)) {
            enableMask |= 1;
        }
        // On a first start, a stored per-placement flags value of 0 or more decides through
        // AndroidUtils.hasFlag(flags, 1); when none is stored (-1), secondaryEnabled decides.
        if ((enableMask & 1) != 0 && AdManager.firstStart) {
            boolean secondaryEnabled = AdManager.isSecondaryEnabled(2, true);
            String key = "interstitial_" + placement + "flags";
            int flags = AdPrefs.getPrefs().getInt(key, -1);
            if ((flags >= 0) ? !AndroidUtils.hasFlag(flags, 1) : !secondaryEnabled) {
                enableMask &= ~1;
            }
        }
        if ((enableMask & 1) == 0) {
            return false;
        }
        // 累计次数达到间隔后才允许显示
        if (firstShow && !AdManager.requested) {
            // Before the first show, and when no launch interstitial was requested, the lower
            // maxCount applies: with maxCount 1, a count of 1 passes, while the later limit
            // defaults to 20 unless prefs override it.
            return shownCount >= this.maxCount;
        }
        return shownCount >= this.getMaxLimit();
    }

    @Override
    public void doShow(InterstitialAdAgent agent, boolean appWall) {

        // Consumed once per app open: sets firstStart from prefs, clears both static counters and
        // increments the stored app-open count.
        if (AdManager.appOpenPending) {
            AdManager.appOpenPending = false;
            if (AdPrefs.isFirstStart()) {
                AdPrefs.getPrefs().putBoolean2("preference_key_adv_first_start", false);
                AdManager.firstStart = true;
            } else {
                AdManager.firstStart = false;
            }
            shownCount = 0;
            firstShow = true;
            int count = AdPrefs.getAppOpenCount() + 1;
            AdPrefs.getPrefs().putInt("app_open_count", count);
        }
        // Counted on every call, whether or not anything ends up shown, before delegating.
        shownCount++;
        super.doShow(agent, appWall);
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        shownCount = 0;
        if (firstShow) {
            firstShow = false;
        }
    }

    /**
     * Reads this placement's "main" interval from prefs, falling back to maxLimit, which the
     * constructor sets to 20.
     */
    public final int getMaxLimit() {
        return AdPrefs.getInterval(placement, "main", maxLimit);
    }

}
