/*
 * Central purchase coordinator, kept as a lazily created singleton. The constructor wires three
 * parts: a ProductStore that publishes to productLiveData, a BillingConnector that reports back to
 * this object, and an empty SkuCache. billingFlow stays null until connect() runs. The connector
 * calls connect() after a successful setup, which creates the loader once and then queries product
 * details and purchases. launchPurchaseFlow goes ahead only when the loader exists and the
 * connector reports ready.
 */
package app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;

import ads.AppLog;
import app.base.CallbackList;
import app.billing2.BillingConnector;
import app.billing2.BillingLoader;
import app.billing2.ProductStore;

public class BillingManager implements BillingConnector.BillingListener, ProductStore.StoreListener {
    public static volatile BillingManager instance;
    public final ProductStore productController;
    public final SkuCache skuCache;
    public BillingLoader billingFlow;
    public final CallbackList<ProductListener> productLiveData = new CallbackList<>();
    public boolean initialized;
    public final BillingConnector connector;

    /**
     * The volatile field and the second null check inside the lock mean two racing threads still
     * build only one instance.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }

    public BillingManager() {
        productController = new ProductStore(productLiveData, this);
        connector = new BillingConnector(this);
        skuCache = new SkuCache();
    }

    /**
     * Returns early when sku is already purchased or when connect() has not yet created
     * billingFlow. If the connector is not ready, it only asks for an immediate reconnect and
     * queues nothing, so the caller must try again later. When oldSku is given, that product's
     * stored purchase token is attached as subscription update params.
     */
    public void launchPurchaseFlow(Activity activity, String oldSku, String sku) {
        if (productController.isPurchased(sku)) {
            return;
        }
        BillingLoader loader = billingFlow;
        if (loader != null) {
            // The cast expects billingFlow to be the app.billing2.BillingManager built in
            // connect(), whose store field is then read directly.
            app.billing2.BillingManager helper = (app.billing2.BillingManager) loader;
            BillingConnector billingConnector = getInstance().connector;
            if (!billingConnector.isReady()) {
                billingConnector.reconnectNow();
            } else {
                ProductInfo productInfo = helper.store.getProduct(sku);
                // Without SkuDetails in the store's entry no flow can be built, so an unavailable
                // message is shown instead.
                if (productInfo.skuDetails == null) {
                    AppLog.showProductUnavailable(activity, sku);
                } else {
                    String oldPurchaseToken;
                    if (oldSku != null) {
                        oldPurchaseToken = helper.store.getProduct(oldSku).purchaseToken;
                    } else {
                        oldPurchaseToken = null;
                    }
                    BillingFlowParams.Builder paramsBuilder = BillingFlowParams.newBuilder();
                    paramsBuilder.setSkuDetails(productInfo.skuDetails);
                    if (oldPurchaseToken != null) {
                        // An empty token makes the update params' build() throw.
                        paramsBuilder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldSkuPurchaseToken(oldPurchaseToken)
                                .setReplaceSkusProrationMode(0)
                                .build());
                    }
                    billingConnector.getBillingClient().launchBillingFlow(activity, paramsBuilder.build());
                }
            }
        }
    }

    /**
     * Creates the loader only on the first call and reuses it afterwards; every call queries both
     * product details and purchases again.
     */
    public void connect() {
        if (billingFlow == null) {
            billingFlow = new app.billing2.BillingManager(productController);
        }
        billingFlow.queryProductDetails();
        billingFlow.queryPurchases();
    }
}
