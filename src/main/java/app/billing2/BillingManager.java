/*
 * Runs two guarded asynchronous Play Billing queries for the store's pending subscription skus:
 * one for sku details and one for owned purchases. Each query sets its busy flag on entry and
 * clears it in a single finishing method, handleSkuDetailsResult or finishPurchaseQuery, so a call
 * made while a query is running returns at once. Sku details are copied into the store's
 * ProductInfo objects, and a callback is queued for each product that changed. Purchases are
 * mapped to store states, and unacknowledged purchased ones are acknowledged. The purchase query
 * finishes only when no acknowledgement is still outstanding. The integer result passed to either
 * finishing method only chooses a log message.
 */
package app.billing2;

import android.os.SystemClock;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.billing.ProductInfo;
import app.billing.SkuCache;
import app.billing.SkuEntry;
import app.base.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 购买信息查询
 */
public class BillingManager implements BillingLoader, SkuDetailsResponseListener {
    // 是否正在查询SKU信息
    public boolean queryingSkus;
    // 是否正在查询Purchase信息
    public boolean queryingPurchases;
    // 已经处理过的Purchase
    public final Set<Purchase> processedPurchases = new HashSet<>();
    /**
     * Shared with AcknowledgeListener, which updates product states through this store and also
     * drains processedPurchases.
     */
    public final ProductStore store;

    public BillingManager(ProductStore store) {
        this.store = store;
    }

    /**
     * 查询产品
     */
    @Override
    public void queryProductDetails() {
        // queryingSkus is cleared only in handleSkuDetailsResult, so a response must arrive before
        // another request can be sent.
        if (queryingSkus) {
            if (Logger.enabled) {
                Log.d("BillingManager", "querySkuDetailsAsync run already");
            }
            return;
        }
        // Set before the early exit. Each path reaches handleSkuDetailsResult either directly or
        // through onSkuDetailsResponse.
        queryingSkus = true;
        // With no pending skus there is nothing to ask for; result 1 clears the flag and changes
        // no product.
        if (!store.hasPendingProducts()) {
            handleSkuDetailsResult(1, null);
            return;
        }
        List<String> pendingSkus = store.pendingSkus;
        ArrayList<String> ids = new ArrayList<>(pendingSkus);
        // The billing client comes from the connector of the app.billing.BillingManager singleton,
        // not from this class.
        BillingConnector billingConnector = app.billing.BillingManager.getInstance().connector;
        BillingClient client = billingConnector.getBillingClient();
        // The answer, including a failure, comes back through onSkuDetailsResponse.
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(ids).setType("subs").build(), this);
    }

    /**
     * 查询购买信息
     */
    @Override
    public void queryPurchases() {
        // queryingPurchases is cleared only in finishPurchaseQuery, reached directly below, from
        // the response listener, or from the last AcknowledgeListener.
        if (queryingPurchases) {
            // 如果正在查询，则返回
            return;
        }
        queryingPurchases = true;
        // Result 1 ends the query at once; queuePendingProducts then has an empty list and changes
        // nothing.
        if (!store.hasPendingProducts()) {
            finishPurchaseQuery(1);
            return;
        }
        BillingConnector connector = app.billing.BillingManager.getInstance().connector;
        // Without subscription support the query ends with result 2 and no purchases are read.
        if (!connector.isFeatureSupported("subscriptions")) {
            finishPurchaseQuery(2);
            return;
        }
        BillingClient billingClient = connector.getBillingClient();
        PurchasesResponseListener purchaseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() != 0) {
                    if (Logger.enabled) {
                        Log.e("BillingManager", "onQueryPurchasesResponse: " + billingResult.getDebugMessage());
                    }
                    // Response code 5 becomes result 4 and any other failure becomes 5; in every
                    // case the flag is cleared and pending products still at -1 are moved to 0.
                    finishPurchaseQuery(billingResult.getResponseCode() == 5 ? 4 : 5);
                } else {
                    // On success, handlePurchasesResult decides when the query finishes, because
                    // acknowledgements may still be outstanding.
                    handlePurchasesResult(purchases);
                }
            }
        };
        billingClient.queryPurchasesAsync("subs", purchaseListener);
    }


    /**
     * Single end point of the sku-details query. It clears queryingSkus and, only when a list is
     * given, records the query time and copies every changed SkuDetails into its ProductInfo.
     */
    public final void handleSkuDetailsResult(int result, List<SkuDetails> skuDetailsList) {
        if (Logger.enabled) {
            String msg;
            switch (result) {
                case 0:
                default:
                    msg = "Succeed to get ProductDetails";
                    break;
                case 1:
                    msg = "Product ids is empty for ProductDetails";
                    break;
                case 2:
                    msg = "Client does not support ProductDetails";
                    break;
                case 3:
                    msg = "Found null or empty ProductDetails";
                    break;
                case 5:
                    msg = "Other error to request ProductDetails";
                    break;
            }
            Log.e("BillingManager", msg);
        }
        queryingSkus = false;
        // Only a successful non-empty response passes a list, so any failure leaves lastQueryTime
        // as it was; getProduct compares that time against its four-hour poll interval.
        if (skuDetailsList != null) {
            store.lastQueryTime = SystemClock.elapsedRealtime();
            for (SkuDetails skuDetails : skuDetailsList) {
                // getProduct creates a missing ProductInfo, so targetProduct is never null here.
                ProductInfo targetProduct = store.getProduct(skuDetails.getSku());
                if (Logger.enabled) {
                    Log.e("BillingManager", skuDetails.getSku());
                }
                // SkuDetails.equals decides whether anything changed; an equal object leaves the
                // product untouched and sends no callback.
                if (!skuDetails.equals(targetProduct.skuDetails)) {
                    targetProduct.skuDetails = skuDetails;
                    targetProduct.type = skuDetails.getType();
                    targetProduct.title = skuDetails.getTitle();
                    targetProduct.description = skuDetails.getDescription();
                    targetProduct.priceAmountMicros = skuDetails.getPriceAmountMicros();
                    targetProduct.billingPeriod = skuDetails.getSubscriptionPeriod();
                    targetProduct.priceCurrencyCode = skuDetails.getPriceCurrencyCode();
                    targetProduct.priceFormatted = skuDetails.getPrice();
                    targetProduct.freeTrialPeriod = skuDetails.getFreeTrialPeriod();
                    // Each changed product gets one ProductCallback, handed to the store's
                    // eventBus.
                    store.eventBus.forEachOnMainThread(new ProductCallback(store, targetProduct));
                }
            }
            // Logs every known product after any list, even one that changed nothing.
            store.logState();
        }
    }

    /**
     * 处理skuDetails的查询结果
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        int result = billingResult.getResponseCode();
        if (Logger.enabled) {
            Log.d("BillingManager", "onProductDetailsResponse: " + result + " " + billingResult.getDebugMessage());
        }
        // Response 0 with a non-empty list passes that list on with result 0. Response 0 with a
        // null or empty list gives 3, code 5 gives 4, and any other code gives 5, each without a
        // list.
        int resultCode;
        if (result == 0) {
            if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                resultCode = 3;
            } else {
                handleSkuDetailsResult(0, skuDetailsList);
                return;
            }
        } else if (result == 5) {
            resultCode = 4;
        } else {
            resultCode = 5;
        }
        handleSkuDetailsResult(resultCode, null);
    }

    /**
     * 处理查询到的购买信息
     */
    public void handlePurchasesResult(List<Purchase> purchases) {
        SkuCache skuCache = app.billing.BillingManager.getInstance().skuCache;
        // Starts from every pending sku and removes each sku that a purchased purchase covers; the
        // skus left over are set to state 1 afterwards.
        ArrayList<String> unacknowledgedSkus = new ArrayList<>(store.pendingSkus);
        for (Purchase purchase : purchases) {
            // State 1 from Purchase.getPurchaseState() is the purchased state;
            // ProductStore.handlePurchase turns it into 3 or 4.
            if (purchase.getPurchaseState() == 1) {
                store.handlePurchase(purchase);
                // 移除已经购买的
                unacknowledgedSkus.removeAll(purchase.getSkus());
                // 处理cache
                for (String purchaseID : purchase.getSkus()) {
                    // Makes sure the shared sku cache holds an entry for each purchased sku;
                    // existing entries are left unchanged.
                    SkuEntry skuRecord = skuCache.skuMap.get(purchaseID);
                    if (skuRecord == null) {
                        skuRecord = new SkuEntry();
                        skuCache.skuMap.put(purchaseID, skuRecord);
                    }
                }
                // Acknowledges only unacknowledged purchases that are not already in flight. A
                // purchase equal to one already in the set is skipped, so a repeated query does
                // not acknowledge it twice.
                if (!purchase.isAcknowledged() && !processedPurchases.contains(purchase)) {
                    BillingConnector connector = app.billing.BillingManager.getInstance().connector;
                    // When the connector is not ready, the purchase is skipped without being
                    // recorded, so a later query tries again.
                    if (!connector.isReady()) {
                        continue;
                    }
                    // Added before the call so that AcknowledgeListener can remove it and finish
                    // the query once the set is empty.
                    processedPurchases.add(purchase);
                    String token = purchase.getPurchaseToken();
                    if (token == null) {
                        throw new IllegalArgumentException("Purchase token must be set");
                    }
                    AcknowledgePurchaseParams acknowledge = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
                    connector.getBillingClient().acknowledgePurchase(acknowledge, new AcknowledgeListener(this, purchase));
                }
            } else {
                store.handlePurchase(purchase);
            }
        }

        // Example: with pending skus [a, b] and one purchased purchase covering a, only b is set
        // to state 1.
        for (String sku : unacknowledgedSkus) {
            store.updateState(sku, 1, null);
        }
        // Finishes now only when no acknowledgement is outstanding; otherwise the last
        // AcknowledgeListener calls finishPurchaseQuery(0).
        if (processedPurchases.isEmpty()) {
            finishPurchaseQuery(0);
        }
    }

    /**
     * Single end point of the purchase query: it clears queryingPurchases, then moves every
     * pending sku still at state -1 to state 0 before logging.
     */
    public final void finishPurchaseQuery(int result) {
        queryingPurchases = false;
        store.queuePendingProducts();
        if (Logger.enabled) {
            String msg;
            switch (result) {
                case 0:
                default:
                    msg = "Succeed to get Purchase";
                    break;
                case 1:
                    msg = "Product ids is empty for Purchase";
                    break;
                case 2:
                    msg = "Client does not support Purchase";
                    break;
                case 3:
                    msg = "Found null or empty Purchase";
                    break;
                case 5:
                    msg = "Other error to request Purchase";
                    break;
            }
            Log.e("BillingManager", msg);
        }
    }

}
