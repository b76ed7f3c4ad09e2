/*
 * Runs the exit flow for an activity, and doShow picks one of four paths: a rate dialog, an exit
 * dialog built from a fresh native ad and/or an app-wall gift, the given interstitial agent, or
 * exiting at once. onExit is the shared final step. It runs closeCallback, resets AdManager's
 * session counters and marks the next start as app-open pending. It is run directly, handed to
 * ExitDialog, or reached from ExitAdListener through DelayedExitRunner. canShow always returns
 * false.
 */
package ad.show;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.prisario.adv.request.RequestBuilder;
import com.prisario.appwall.GiftEntity;

import appwall.AppWallManager;
import lib.ads.appwall.data.filter.request.ExitGiftRequest;
import ads.AdController;
import ads.AppLog;
import app.ads.agent.InterstitialAdAgent;
import ads.rate.RateDialog;
import ads.rate.ExitDialog;
import ad.exit.dialog.ExitAdmobGiftView;
import ad.exit.dialog.ExitAdmobView;
import ad.exit.dialog.ExitDialogView;
import ad.exit.dialog.ExitGiftView;
import ad.prefs.AdPrefs;
import ad.request.state.AdManager;
import app.privacy.AndroidUtils;
import app.base.Logger;
import app.base.ToastUtils;

public class ExitAdShower extends AdShower {
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * finishOnClose goes to both RateDialog and ExitDialog, while preferNative goes only to
     * RateDialog.
     */
    public boolean finishOnClose = false;
    public boolean preferNative = true;
    public Activity activity;
    public Runnable closeCallback;
    public final Runnable onExit = new Runnable() {
        @Override
        public void run() {
            if (closeCallback != null) {
                closeCallback.run();
            }
            AdManager.reset();
            // Makes the next LimitAdShower.doShow treat itself as a fresh app open and reset its
            // counters.
            AdManager.appOpenPending = true;
        }
    };

    public ExitAdShower(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean canShow() {
        return false;
    }

    @Override
    public void doShow(InterstitialAdAgent agent, boolean appWall) {
        // Prefers the exit-specific native id and falls back to the generic native id when the
        // exit id count is 0 or less.
        String id = "ADMOB_NATIVE_EXIT";
        if (RequestBuilder.getIdCount("ADMOB_NATIVE_EXIT") <= 0) {
            id = "ADMOB_NATIVE";
        }

        // Only when Logger.isInCompany is set, a toast tells which native setup is in effect; the
        // toasts do not change the flow.
        if (Logger.isInCompany) {
            if (!AdManager.isTypeEnabled(4, true)) {
                ToastUtils.show(activity, 1, "当前未使用退出插页广告并且原生广告也被禁用!");
            } else if (RequestBuilder.getIdCount(id) == 0) {
                ToastUtils.show(activity, 1, "当前未使用退出插页广告并且没有原生广告id!");
            } else {
                ToastUtils.show(activity, 1, "当前未使用退出插页广告");
            }
        }

        // When ads are blocked, every dialog and ad is skipped and the exit runs at once.
        if (AdManager.blocked) {
            onExit.run();
            return;
        }
        boolean networkAvailable = AndroidUtils.isNetworkAvailable(activity);

        if (AppLog.debug) {
            Log.i("ExitShower", "con1:true con2:" + AdManager.canShow + " con3:" + AdPrefs.isRateEnabled() + " con4:" + networkAvailable);
        }

        // The rate dialog comes first when showing is allowed, the rate pref is on and a network
        // exists, and the agent goes along inside the callback. If the activity is finishing,
        // nothing is shown and onExit is not run here.
        if (AdManager.canShow && AdPrefs.isRateEnabled() && networkAvailable) {
            ShowerAdCallback callback = new ShowerAdCallback(this, agent);
            if (activity != null && !activity.isFinishing()) {
                RateDialog.current = new RateDialog(activity, callback, finishOnClose, preferNative, false);
                RateDialog.current.show();
            }
        } else if (agent == null && networkAvailable) {
            if (AdManager.canShow && activity != null && !activity.isFinishing()) {
                boolean nativeLoaded = AdController.getInstance().hasFreshAd(id);
                ExitDialogView view = null;
                GiftEntity gift = AppWallManager.getInstance().giftManager.queryGifts(new ExitGiftRequest(true));
                if (nativeLoaded) {
                    if (gift != null) {
                        view = new ExitAdmobGiftView(activity, id, gift);
                    } else {
                        view = new ExitAdmobView(activity, id);
                    }
                } else {
                    // With no fresh native ad, the id's groups are registered with AdController
                    // and only a gift can fill the dialog this time.
                    AdController.getInstance().registerGroups(id);
                    if (gift != null) {
                        view = new ExitGiftView(activity, gift);
                    }
                }
                // ExitDialog is handed onExit, so this method returns to avoid running it here as
                // well.
                if (view != null) {
                    ExitDialog.current = new ExitDialog(activity, finishOnClose, onExit, view);
                    ExitDialog.current.show();
                    return;
                }
            }
            // No dialog was built, because showing was disallowed, the activity was gone, or there
            // was neither a native ad nor a gift, so the exit runs directly.
            onExit.run();
        } else if (agent != null) {
            agent.addListener(new ExitAdListener(this));
            agent.show(activity);
        } else {
            onExit.run();
        }
    }


}
