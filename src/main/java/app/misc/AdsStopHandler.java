/*
 * Product listener shared as one instance that, on the first update reporting a subscription while
 * ads are enabled, shuts ads down. It destroys banner and native containers, releases rectangle
 * ads and returns them to the ad store, then clears the store's queue and pending handler work.
 * Separately, if the app wall's notifyOnOpen is set, it clears it, empties the gift lists, signals
 * the data change and runs MainActivityListener for each wall listener on the main thread.
 */
package app.misc;

import android.view.View;

import com.prisario.adv.BannerAdsContainer;
import com.prisario.adv.NativeAdsContainer;
import com.prisario.adv.RectangleAdsContainer;

import ads.AdController;
import ad.request.state.AdManager;
import ad.request.state.ViewTracker;
import app.billing.ProductInfo;
import app.billing.ProductListener;
import app.config.DefaultNames;
import appwall.AppWallManager;
import appwall.MainActivityListener;

import java.util.ArrayList;

public final class AdsStopHandler implements ProductListener {
	public static final AdsStopHandler INSTANCE;
	static { INSTANCE = new AdsStopHandler() ; }

	/**
	 * Clearing DefaultNames.enabled first makes this run once; later product updates skip the whole
	 * body.
	 */
	@Override public final void onProductUpdated(final int index, final ProductInfo p) {
		// Once a subscription is active, stop and release all ads
		if (DefaultNames.enabled && p.isSubscription()) {
			DefaultNames.enabled = false ;

			final var controller = AdController.getInstance() ;
			final var config = controller.config ;
			// Only runs while the ad config is still enabled, and disables it plus the global
			// AdManager flag first.
			if (config.enabled) {
				config.enabled = false ;
				AdManager.adsEnabled = false ;
				// Iterates over a copy, so the loop is unaffected if the tracked views change
				// while containers are destroyed.
				for (View view : new ArrayList<>(ViewTracker.views)) {
					if (view instanceof BannerAdsContainer) {
						((BannerAdsContainer)view).destroy() ;
						continue;
					}
					if (view instanceof NativeAdsContainer) {
						((NativeAdsContainer)view).destroy() ;
						continue;
					}
					// Rectangle containers are not destroyed; their ad, if any, is released and
					// the container goes back to the store under its adId.
					if (view instanceof RectangleAdsContainer) {
						RectangleAdsContainer b = (RectangleAdsContainer) view;
						final var ad = b.ad ;
						if (ad != null) {
							ad.release() ;
						}
						AdController.getInstance().adStore.recycle(b.adId, b);
					}
				}

				final var pool = controller.adStore ;
				pool.queue.clear() ;
				// A null token removes every pending callback and message on that handler.
				pool.handler.removeCallbacksAndMessages(null) ;
			}
			final var wallManager = AppWallManager.getInstance() ;
			final var wallSettings = wallManager.settings ;
			if (wallSettings.notifyOnOpen) {
				wallSettings.notifyOnOpen = false ;
				final var giftSource = wallManager.giftManager ;
				final var giftResult = giftSource.gifts ;
				giftResult.gifts.clear() ;
				giftResult.configs.clear() ;
				giftSource.notifier.notifyDataChanged() ;

				wallManager.listeners.forEachOnMainThread(MainActivityListener.INSTANCE) ;
			}
		}
	}
}
