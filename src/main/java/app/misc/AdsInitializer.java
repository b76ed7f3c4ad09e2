package app.misc;

import app.base.CallbackList;
import app.base.executor.TaskExecutor;
import app.billing.BillingManager;
import app.billing.ProductEntry;
import app.billing.ProductInfo;
import app.billing.SkuCache;
import app.billing2.BillingConnector;
import app.billing2.BillingSetupTask;
import app.billing2.ProductStore;
import app.config.DefaultNames;

import java.util.ArrayList;
import java.util.HashMap;

public class AdsInitializer {
	public static final int DEFAULT_STATE;

	static {
		DEFAULT_STATE = 0;
	}

	/**
	 * Called again after the first run, this only does work while the manager is uninitialized.
	 */
	public static void initAds() {
		if (!BillingManager.getInstance().initialized) {
			final BillingManager manager = BillingManager.getInstance();
			final HashMap<String, ProductEntry> products = new HashMap<>();
			products.put("djtab_subs_month", new ProductEntry());
			products.put("djtab_subs_year", new ProductEntry());
			final boolean initialized = manager.initialized;
			boolean purchased = false;
			if (!initialized) {
				manager.initialized = true;
				manager.skuCache.products.putAll(products);
				final BillingConnector connector = manager.connector;
				TaskExecutor.getExecutor().execute(new BillingSetupTask(connector));
				final ProductStore store = manager.productStore;
				final SkuCache skuCache = manager.skuCache;
				final ArrayList<String> ids = new ArrayList<>(skuCache.products.keySet());
				final int size = store.productIds.size();
				// Adds ids only if absent, so repeated registration never duplicates entries.
				for (String id : ids) {
					if (!store.productIds.contains(id)) {
						store.productIds.add(id);
					}
				}
				// Query again only when new product ids were registered
				if (size != store.productIds.size() && manager.connector.isConnected()) {
					manager.queryProductDetails();
				}
			}
			final ProductStore store = BillingManager.getInstance().productStore;
			// Stops at the first id that is owned (purchased) or has known info (purchased only if
			// it is a subscription).
			for (String id : store.productIds) {
				if (store.isOwned(id)) {
					purchased = true;
					break;
				}
				final ProductInfo info = store.productInfos.get(id);
				if (info != null) {
					purchased = info.isSubscription();
					break;
				}
			}
			// Later subscription updates are handled by AdsStopHandler.
			DefaultNames.ADS = !purchased;
			final CallbackList listeners = BillingManager.getInstance().listeners;
			final AdsStopHandler handler = AdsStopHandler.INSTANCE;
			// The contains check keeps the stop handler from being registered twice.
			if (!listeners.callbacks.contains(handler)) {
				listeners.callbacks.add(handler);
			}
		}
	}
}
