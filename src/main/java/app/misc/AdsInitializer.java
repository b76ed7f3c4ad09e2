/*
 * On its first call, registers the monthly and yearly subscription ids with the BillingManager
 * singleton, starts billing setup on a background executor, and asks for product details when new
 * ids joined the pending list and the connector is ready. It then picks the first pending id with
 * a purchase or known product info to decide whether ads stay on (DefaultNames.enabled), and
 * registers AdsStopHandler so later product updates can turn ads off.
 */
package app.misc;

import app.base.CallbackList;
import app.billing.BillingManager;
import app.billing.SkuEntry;
import app.billing.ProductInfo;
import app.billing.SkuCache;
import app.billing2.BillingConnector;
import app.billing2.BillingSetupTask;
import app.billing2.ProductStore;
import app.config.DefaultNames;
import d.f.b.thread.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class AdsInitializer {
	public static final int DEFAULT_STATE;

	static {
		DEFAULT_STATE = 0;
	}

	public static void initAds() {
		// Once the manager is marked initialized, later calls return at once.
		if (!BillingManager.getInstance().initialized) {
			final BillingManager manager = BillingManager.getInstance();
			final HashMap<String, SkuEntry> products = new HashMap<>();
			products.put("djtab_subs_month", new SkuEntry());
			products.put("djtab_subs_year", new SkuEntry());
			final boolean initialized = manager.initialized;
			boolean purchased = false;
			if (!initialized) {
				manager.initialized = true;
				manager.skuCache.skuMap.putAll(products);
				final BillingConnector connector = manager.connector;
				// Setup runs asynchronously, so the connector is often not yet ready at the check
				// below, and no query is sent from here.
				AppConfig.getQuickExecutor().execute(new BillingSetupTask(connector));
				final ProductStore store = manager.productController;
				final SkuCache skuCache = manager.skuCache;
				final ArrayList<String> ids = new ArrayList<>(skuCache.skuMap.keySet());
				// The size is taken before merging, so a change afterwards means at least one id
				// was new.
				final int size = store.pendingSkus.size();
				for (String id : ids) {
					if (!store.pendingSkus.contains(id)) {
						store.pendingSkus.add(id);
					}
				}
				// Query again only when new product ids were registered
				if (size != store.pendingSkus.size() && manager.connector.isReady()) {
					manager.billingFlow.queryProductDetails();
				}
			}
			final ProductStore store = BillingManager.getInstance().productController;
			// Stops at the first id that is purchased or has product info; with info for a
			// non-subscription product, purchased stays false even if a later id is purchased.
			for (String id : store.pendingSkus) {
				if (store.isPurchased(id)) {
					purchased = true;
					break;
				}
				final ProductInfo info = store.products.get(id);
				if (info != null) {
					purchased = info.isSubscription();
					break;
				}
			}
			DefaultNames.enabled = !purchased;
			final CallbackList listeners = BillingManager.getInstance().productLiveData;
			final AdsStopHandler handler = AdsStopHandler.INSTANCE;
			// The contains check keeps repeated registration from adding the handler twice.
			if (!listeners.items.contains(handler)) {
				listeners.items.add(handler);
			}
		}
	}
}
