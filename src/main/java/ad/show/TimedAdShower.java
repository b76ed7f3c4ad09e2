/*
 * Shows the launch interstitial with a three-second fallback. doShow first starts a new session:
 * it resets AdManager, records the first-start state, clears LimitAdShower's counters and
 * increments the stored app-open count. If an agent is given, it is shown with adListener, and
 * timeoutRunnable continues the flow after 3 s unless the ad opens or closes first. Without an
 * agent, the flow continues at once. Continuing means running closeCallback and finishing the
 * activity when finishOnClose is set.
 */
package ad.show;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.ads.agent.AdStateListener;
import app.ads.agent.InterstitialAdAgent;
import ad.prefs.AdPrefs;
import ad.request.state.AdManager;
import app.base.Logger;
import app.base.ToastUtils;

public class TimedAdShower extends AdShower {

    public InterstitialAdAgent ad;
    public Runnable closeCallback;
    public Activity activity;
    public boolean finishOnClose;
    /**
     * Guards finishIfNeeded so the activity finish is attempted at most once.
     */
    public boolean finished = false;

    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Detaching adListener stops a later open or close from running closeCallback a second
            // time.
            if (ad != null) {
                ad.listeners.remove(adListener);
            }
            if (closeCallback != null) {
                closeCallback.run();
            }
            finishIfNeeded(TimedAdShower.this);
        }
    };

    public TimedAdShower(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean canShow() {
        return false;
    }

    @Override
    public void doShow(InterstitialAdAgent agent, boolean appWall) {

        if (Logger.enabled) {
            ToastUtils.show(activity, 0, "L.isDebug=true,日志打印未关闭");
        }

        AdManager.reset();
        // Clearing the flag stops the next LimitAdShower.doShow from repeating this launch setup.
        AdManager.appOpenPending = false;
        if (AdPrefs.isFirstStart()) {
            AdPrefs.getPrefs().putBoolean2("preference_key_adv_first_start", false);
            AdManager.firstStart = true;
        } else {
            AdManager.firstStart = false;
        }
        // 开屏插屏的次数记录重置
        LimitAdShower.shownCount = 0;
        LimitAdShower.firstShow = true;
        // 启动次数增加
        int count = AdPrefs.getAppOpenCount() + 1;
        AdPrefs.getPrefs().putInt("app_open_count", count);

        if (agent == null) {
            timeoutRunnable.run();
            return;
        }
        ad = agent;
        // Marks that a launch interstitial was requested, which makes LimitAdShower.canShow skip
        // its lower first-show threshold.
        AdManager.requested = true;
        ad.addListener(adListener);
        ad.show(activity);
        handler.postDelayed(timeoutRunnable, 3 * 1000L);
    }

    public AdStateListener adListener = new AdStateListener() {
        @Override
        public void onLoadResult(boolean success) {
        }

        @Override
        public void onAdShown() {
        }

        // On open, the activity may finish and the timeout is cancelled, but closeCallback waits
        // for the close.
        @Override
        public void onAdOpened() {
            finishIfNeeded(TimedAdShower.this);
            handler.removeCallbacks(timeoutRunnable);
        }

        @Override
        public void onAdClosed() {
            handler.removeCallbacks(timeoutRunnable);
            if (closeCallback != null) {
                closeCallback.run();
            }
            finishIfNeeded(TimedAdShower.this);
        }
    };

    /**
     * Acts only when finishOnClose is set and an activity exists; finished is set even if the
     * activity is already finishing or destroyed.
     */
    public static void finishIfNeeded(TimedAdShower shower) {
        if (!shower.finished && shower.finishOnClose
            && shower.activity != null) {
            shower.finished = true;
            if (!shower.activity.isFinishing() && !shower.activity.isDestroyed()) {
                shower.activity.finish();
            }
        }
    }
}
