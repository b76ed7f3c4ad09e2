package ad.request.state;

import android.content.Context;
import android.provider.Settings;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.google.android.gms.ads.AdRequest;

import app.wall.data.GiftSourceCallback;
import app.ads.agent.AdMarker;
import ad.prefs.AdPrefs;
import app.privacy.AndroidUtils;
import app.base.AppContext;
import app.base.Logger;
import app.base.MainHandler;
import app.base.ToastUtils;

/**
 * Process-wide ad state kept in static fields, which callers read and write directly without
 * locking.
 */
public class AdManager {

	public static boolean adsEnabled;

	/**
	 * Keyed by ad type number. A missing key falls back to the default the caller passes to
	 * isTypeEnabled.
	 */
	public static final SparseBooleanArray enabledTypes = new SparseBooleanArray(5);

	public static final SparseBooleanArray secondaryEnabled = new SparseBooleanArray(5);

	/**
	 * A missing key reads as -1 in DefaultAdShower, which means no limit.
	 */
	public static final SparseIntArray intervalLimits = new SparseIntArray(5);

	public static final SparseIntArray intervalCounts = new SparseIntArray(5);

	public static boolean blocked;

	public static boolean requested;

	public static boolean appOpenPending; // 是否是启动

	public static boolean canShow = true;

	public static int sessionCount;

	public static int launchCount;

	public static int activeCount;

	public static boolean showing;

	public static long longDelayMs = 30 * 1000L;

	public static int giftShowCount; // 礼物库广告显示次数

	public static boolean pendingFlag;

	public static long shortDelayMs = 4 * 1000L;

	public static AdMarker exitShower;

	public static boolean resetScheduled;

	public static GiftSourceCallback defaultShower;

	public static boolean firstStart; // 是否是第一次启动应用

	/**
	 * True while a full-screen ad (app open) is on screen, so the activity callbacks it causes
	 * queue nothing.
	 */
	public static boolean showingFullScreen;

	/**
	 * Minimum gap in ms before a return to the app counts as a reopen; -1 means none is set.
	 */
	public static int reopenLimit = -1;

	public static int interstitialShowCount;

	/** Set once the app was opened through a view, send or music-player intent. */
	public static boolean launchedByIntent;

	/** Cleared when the exit flow starts, so no app-open ad follows it. */
	public static boolean openAdAllowed = true;

	public static Runnable resetRunnable = new Runnable() {
		@Override
        public void run() {
			resetScheduled = false;
			AdPrefs.setAdRateEnabled(false);
		}
	};

	/**
	 * Counts every resume of an activity in the current session (cleared by reset).
	 */
	public static void onAppResumed() {
		sessionCount++;
	}

	public static void decrementActive() {
		activeCount--;
	}

	public static void incrementActive() {
		activeCount++;
	}

	/**
	 * Removes resetRunnable only while it is flagged as scheduled, and clears the flag first.
	 */
	public static void cancelReset() {
		if (!resetScheduled) {
			return;
		}
		resetScheduled = false;
		MainHandler.getInstance().handler.removeCallbacks(resetRunnable);
	}

	public static AdRequest buildRequest() {
		final AdRequest.Builder builder = new AdRequest.Builder();
		// This only shows a toast; the builder gets no extra settings either way.
		if (Logger.isInCompany || showing) {
			ToastUtils.show(AppContext.getInstance().context, 0, "请求携带测试设备号");
		}
		return builder.build();
	}

	/**
	 * Clears the per-session counters and flags. enabledTypes, intervalLimits and blocked are left
	 * as they are.
	 */
	public static void reset() {
		AdManager.requested = false;
		AdManager.launchCount = 0;
		AdManager.giftShowCount = 0;
		AdManager.sessionCount = 0;
		AdManager.intervalCounts.clear();
		AdManager.canShow = true;
		AdManager.activeCount = 0;
	}

	/**
	 * Returns the upper-case MD5 of ANDROID_ID, or an empty string when it is null or the lookup
	 * throws.
	 */
	public static String getAndroidId(Context ctx) {
		final String android = "android_id";
		try {
			final String androidId = Settings.Secure.getString(ctx.getContentResolver(), android);
			if (androidId != null) {
				return AndroidUtils.md5(androidId).toUpperCase();
			}
		} catch (final Exception e) {
			Logger.logException("RequestBuilder", e);
		}
		return "";
	}

	public static boolean isTypeEnabled(int type, boolean enabled) {
		return enabledTypes.get(type, enabled);
	}

	public static boolean isSecondaryEnabled(int type, boolean enabled) {
		return secondaryEnabled.get(type, enabled);
	}
}
