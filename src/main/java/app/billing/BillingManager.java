package app.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;

import ads.AppLog;
import app.base.CallbackList;
import app.billing2.BillingConnector;
import app.billing2.BillingHelper;
import app.billing2.BillingLoader;
import app.billing2.ProductStore;

import java.util.ArrayList;

/**
 * Process-wide billing entry point. It listens to both the connector and the product store.
 */
public class BillingManager implements BillingConnector.BillingListener, ProductStore.StoreListener {
    public static volatile BillingManager instance;
    public final ProductStore productController;
    public final SkuCache skuCache;
    public BillingLoader billingFlow;
    public final CallbackList<ProductListener> productLiveData = new CallbackList<>();
    public boolean purchasePending;
    public final BillingConnector connector;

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
     * Returns silently if sku is already purchased or connect has not created billingFlow. If the
     * connector is not ready, this only starts a reconnect; the purchase is not launched, so the
     * caller must try again.
     */
    public void launchPurchaseFlow(Activity activity, String oldSku, String sku) {
        if (productController.isPurchased(sku)) {
            return;
        }
        BillingLoader loader = billingFlow;
        if (loader != null) {
            BillingHelper helper = (BillingHelper) loader;
            // Reads the singleton's connector, which is this one when called on the instance.
            BillingConnector billingConnector = getInstance().connector;
            if (!billingConnector.isReady()) {
                billingConnector.reconnectNow();
            } else {
                ProductInfo productInfo = helper.productStore.getProductInfo(sku);
                // With no SkuDetails no flow can start, so the user sees a product-unavailable
                // message instead.
                if (productInfo.skuDetails == null) {
                    AppLog.showProductUnavailable(activity, sku);
                } else {
                    String oldPurchaseToken;
                    // A non-null oldSku turns this into an update of the purchase held for oldSku,
                    // identified by its purchase token.
                    if (oldSku != null) {
                        oldPurchaseToken = helper.productStore.getProductInfo(oldSku).purchaseToken;
                    } else {
                        oldPurchaseToken = null;
                    }
                    d.b.a.a.h_2.a_2 paramsBuilder = new d.b.a.a.h_2.a_2();
                    SkuDetails skuDetails = productInfo.skuDetails;
                    ArrayList list = new ArrayList<>();
                    list.add(skuDetails);
                    paramsBuilder.b = list;
                    if (oldPurchaseToken != null) {
                        // The external transaction id is always null here, so hasOldPurchase is
                        // just "token is non-empty". An empty token therefore throws the second
                        // exception.
                        boolean hasOldPurchase = !(TextUtils.isEmpty(oldPurchaseToken) && TextUtils.isEmpty(null));
                        boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
                        if (hasOldPurchase && hasExternalTransactionId) {
                            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                        }
                        if (!hasOldPurchase && !hasExternalTransactionId) {
                            throw new IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided.");
                        }
                        d.b.a.a.h_2.c_2.a_2 updateBuilder = new d.b.a.a.h_2.c_2.a_2();
                        updateBuilder.a = oldPurchaseToken;
                        updateBuilder.d = 0;
                        updateBuilder.e = 0;
                        updateBuilder.b = null;
                        paramsBuilder.c = updateBuilder;
                    }
                    billingConnector.getBillingClient().b(activity, paramsBuilder.a());
                }
            }
        }
    }

    /**
     * Called after setup succeeds. It creates the helper once, then refreshes product details and
     * purchases on every successful connection.
     */
    public void connect() {
        if (billingFlow == null) {
            billingFlow = new BillingHelper(productController);
        }
        billingFlow.queryProductDetails();
        billingFlow.queryPurchases();
    }
}
