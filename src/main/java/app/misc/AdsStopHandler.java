package app.misc;

import android.view.View;

import com.prisario.adv.BannerAdsContainer;
import com.prisario.adv.NativeAdsContainer;
import com.prisario.adv.RectangleAdsContainer;

import ads.AdController;
import ads.view.AdState;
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
	 * Clearing DefaultNames.ADS first makes this run once; later product updates skip the whole
	 * body.
	 */
	@Override public final void onProductUpdated(final int index, final ProductInfo p) {
		// Once a subscription is active, stop and release all ads
		if (DefaultNames.ADS && p.isSubscription()) {
			DefaultNames.ADS = false ;

			final var controller = AdController.getInstance() ;
			final var config = controller.config ;
			if (config.enabled) {
				config.enabled = false ;
				if (config.showOnStart) {
					AdState.enabled = false ;
				}
				AdState.enabled = false ;
				// Iterating over a copy keeps the loop valid if destroy or recycle changes
				// ViewTracker.views.
				for (View view : new ArrayList<>(ViewTracker.views)) {
					if (view instanceof BannerAdsContainer) {
						((BannerAdsContainer)view).destroy() ;
						continue;
					}
					if (view instanceof NativeAdsContainer) {
						((NativeAdsContainer)view).destroy() ;
						continue;
					}
					// Rectangle containers are not destroyed; their ad is released and the
					// container goes back to the pool under its adId.
					if (view instanceof RectangleAdsContainer) {
						RectangleAdsContainer b = (RectangleAdsContainer) view;
						final var ad = b.ad ;
						if (ad != null) {
							ad.release() ;
						}
						AdController.getInstance().pool.recycle(b.adId, b);
					}
				}

				final var pool = controller.pool ;
				// Dropping pending requests and queued messages keeps loads already scheduled from
				// running.
				pool.pending.clear() ;
				pool.handler.removeCallbacksAndMessages(null) ;
			}
			final var wallManager = AppWallManager.getInstance() ;
			final var wallSettings = wallManager.settings ;
			if (wallSettings.enabled) {
				wallSettings.enabled = false ;
				final var giftSource = wallManager.giftSource ;
				final var giftResult = giftSource.result ;
				// Both gift lists are emptied before listeners are notified, so they see the empty
				// state.
				giftResult.gifts.clear() ;
				giftResult.newGifts.clear() ;
				giftSource.notifier.notifyDataChanged() ;

				wallManager.eventDispatcher.dispatch(MainActivityListener.INSTANCE) ;
			}
		}
	}
}
