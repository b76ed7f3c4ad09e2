/*
 * Shows an interstitial over an activity. A supplied agent is shown directly with this object as
 * its listener; otherwise an app-wall gift may open in GiftDisplayActivity, but only when the
 * global AdManager switches and interval counts allow it. closeCallback runs when nothing is shown
 * and when a shown ad reports closing, so the caller's flow goes on either way. The other listener
 * callbacks only log while Logger.enabled is set.
 */
package ad.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.display.GiftDisplayActivity;

import appwall.AppWallManager;
import lib.ads.appwall.data.filter.request.DefaultGiftRequest;
import app.ads.agent.AdStateListener;
import app.ads.agent.InterstitialAdAgent;
import ad.request.state.AdManager;
import app.base.Logger;

public class DefaultAdShower extends AdShower implements AdStateListener {


    public Runnable closeCallback;
    public Activity activity;

    public DefaultAdShower(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadResult(boolean success) {
        if (Logger.enabled) {
            Log.v("DefaultShower", "onAdLoaded:" + success);
        }
    }

    @Override
    public void onAdShown() {
        if (Logger.enabled) {
            Log.v("DefaultShower", "onAdUsed");
        }
    }

    @Override
    public void onAdOpened() {
        if (Logger.enabled) {
            Log.v("DefaultShower", "onAdOpened");
        }
    }

    @Override
    public void onAdClosed() {
        if (closeCallback != null) {
            closeCallback.run();
        }
        if (Logger.enabled) {
            Log.v("DefaultShower", "onAdClosed");
        }
    }

    @Override
    public boolean canShow() {
        // Slot 2 is checked here, and an unset entry in enabledTypes counts as enabled.
        return !AdManager.blocked && AdManager.isTypeEnabled(2, true);
    }

    @Override
    public void doShow(InterstitialAdAgent agent, boolean appWall) {
        // A supplied agent wins: this shower listens for its events, and the gift path and the
        // fallback callback are skipped.
        if (agent != null) {
            agent.addListener(this);
            agent.show(activity);
            return;
        }
        boolean shouldShow = false;
        // The gift path needs appWall, ads on, not blocked and slot 2 enabled; on a first start,
        // slot 2 must also be on in secondaryEnabled.
        if (appWall && AdManager.adsEnabled && !AdManager.blocked && AdManager.isTypeEnabled(2, true) && (!AdManager.firstStart || AdManager.isSecondaryEnabled(2, true))) {
            int limit = AdManager.intervalLimits.get(2, -1);
            // An unset limit reads as -1 and always allows a show; with limit 3, an intervalCounts
            // value of 2 allows it and 3 refuses it.
            shouldShow = limit < 0 || AdManager.intervalCounts.get(2, 0) < limit;
        }


        if (shouldShow) {
            GiftEntity gift = AppWallManager.getInstance().giftManager.queryGifts(new DefaultGiftRequest(true));
            if (gift != null) {
                Context context = activity;
                Intent intent = new Intent(context, GiftDisplayActivity.class);
                intent.putExtra("KEY_GIFT", gift);
                // The current time in ms keys this listener in GiftDisplayActivity.listeners, and
                // the same key goes into the intent as an extra.
                String key = String.valueOf(System.currentTimeMillis());
                GiftDisplayActivity.listeners.put(key, this);
                intent.putExtra("KEY_LISTENER", key);
                // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                AdManager.giftShowCount++;
                return;
            }
        }

        // Reached when gating fails or no gift is found, so the caller's continuation still runs.
        if (closeCallback != null) {
            closeCallback.run();
        }
    }


}
