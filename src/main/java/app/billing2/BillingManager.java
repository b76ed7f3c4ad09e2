package app.billing2;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.internal.play_billing.zzb;

import app.core.billing.BillingController;
import app.billing.ProductInfo;
import app.billing.SkuCache;
import app.core.billing.SkuRecord;
import app.base.Logger;

import d.b.a.a.b0;
import d.b.a.a.e0;
import d.b.a.a.n;
import d.b.a.a.s;
import d.b.a.a.t;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 购买信息查询
 */
public class BillingManager implements BillingLoader, n {
    // 是否正在查询SKU信息
    public boolean queryingSkus;
    // 是否正在查询Purchase信息
    public boolean queryingPurchases;
    // 已经处理过的Purchase
    public final Set<Purchase> processedPurchases = new HashSet<>();
    /**
     * This store is read and written by both queries and by AcknowledgeListener.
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
        // queryingSkus is cleared only in handleSkuDetailsResult. Until that runs, further calls
        // return here.
        if (queryingSkus) {
            if (Logger.DEBUG) {
                Log.d("BillingManager", "querySkuDetailsAsync run already");
            }
            return;
        }
        // Set before the early exits. Each exit below reaches handleSkuDetailsResult either
        // directly or through e.
        queryingSkus = true;
        if (!store.hasPendingProducts()) {
            handleSkuDetailsResult(1, null);
            return;
        }
        List<String> pendingSkus = store.pendingSkus;
        // The request uses a copy, so later edits to pendingSkus do not change it.
        ArrayList<String> ids = new ArrayList<>(pendingSkus);
        BillingConnector billingConnector = BillingController.getInstance().connector;
        d.b.a.a.f_2 client = (d.b.a.a.f_2) billingConnector.getBillingClient();
        // When client.c() is false, the request ends at once through e with s.l.
        if (!client.c()) {
            t billingLogger = client.f;
            d.b.a.a.i_2 result = s.l;
            billingLogger.a(c.u.a_2.I(2, 8, result));
            e(result, null);
            return;
        }
        if (!TextUtils.isEmpty("subs")) {
            // A null return from client.h is reported through e with client.f().
            if (client.h(new b0(client, "subs", ids, this), 30000L, new e0(client, this), client.d()) == null) {
                d.b.a.a.i_2 result = client.f();
                client.f.a(c.u.a_2.I(25, 8, result));
                e(result, null);
            }
        } else {
            zzb.zzj("BillingClient", "Please fix the input params. SKU type can't be empty.");
            t billingLogger = client.f;
            d.b.a.a.i_2 result = s.f;
            billingLogger.a(c.u.a_2.I(49, 8, result));
            e(result, null);
        }
    }

    /**
     * 查询购买信息
     */
    @Override
    public void queryPurchases() {
        if (queryingPurchases) {
            // 如果正在查询，则返回
            return;
        }
        queryingPurchases = true;
        // An empty pending list finishes with result 1 without touching the billing client.
        if (!store.hasPendingProducts()) {
            finishPurchaseQuery(1);
            return;
        }
        BillingConnector connector = BillingController.getInstance().connector;
        // Without "subscriptions" support the query finishes with result 2.
        if (!connector.isFeatureSupported("subscriptions")) {
            finishPurchaseQuery(2);
            return;
        }
        d.b.a.a.e_2 billingClient = connector.getBillingClient();
        d.b.a.a.l purchaseListener = new d.b.a.a.l() {
            @Override
            public void a(d.b.a.a.i_2 billingResult, List<Purchase> purchases) {
                if (billingResult.a != 0) {
                    if (Logger.DEBUG) {
                        Log.e("BillingManager", "onQueryPurchasesResponse: " + billingResult.b);
                    }
                    // Response 5 maps to result 4 and every other non-zero code maps to 5. The
                    // purchases are not processed.
                    finishPurchaseQuery(billingResult.a == 5 ? 4 : 5);
                } else {
                    handlePurchasesResult(purchases);
                }
            }
        };
        ((d.b.a.a.f_2) billingClient).i("subs", purchaseListener);
    }


    /**
     * Result codes: 0 success, 1 no ids, 2 unsupported, 3 empty list, 4 and 5 errors. The code
     * only selects the debug message.
     */
    public final void handleSkuDetailsResult(int result, List<SkuDetails> skuDetailsList) {
        if (Logger.DEBUG) {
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
        // lastQueryTime moves only on a non-null list. After a failure the poll interval stays
        // expired.
        if (skuDetailsList != null) {
            store.lastQueryTime = SystemClock.elapsedRealtime();
            for (SkuDetails skuDetails : skuDetailsList) {
                ProductInfo targetProduct = store.getProduct(skuDetails.a());
                if (Logger.DEBUG) {
                    Log.e("BillingManager", skuDetails.a);
                }
                // Fields and the callback are updated only when the details differ from the stored
                // ones, so a repeated result fires nothing.
                if (!skuDetails.equals(targetProduct.skuDetails)) {
                    targetProduct.skuDetails = skuDetails;
                    targetProduct.type = skuDetails.b();
                    targetProduct.title = skuDetails.b.optString("title");
                    targetProduct.description = skuDetails.b.optString("description");
                    targetProduct.priceAmountMicros = skuDetails.b.optLong("price_amount_micros");
                    targetProduct.billingPeriod = skuDetails.b.optString("subscriptionPeriod");
                    targetProduct.priceCurrencyCode = skuDetails.b.optString("price_currency_code");
                    targetProduct.priceFormatted = skuDetails.b.optString("price");
                    targetProduct.freeTrialPeriod = skuDetails.b.optString("freeTrialPeriod");
                    store.eventBus.forEachOnMainThread(new ProductCallback(store, targetProduct));
                }
            }
            store.logState();
        }
    }

    /**
     * 处理skuDetails的查询结果
     */
    public void e(d.b.a.a.i_2 billingResult, List<SkuDetails> skuDetailsList) {
        // Only code 0 with a non-empty list counts as success. Code 0 with a null or empty list
        // gives 3, code 5 gives 4, and anything else gives 5.
        int result = billingResult.a;
        if (Logger.DEBUG) {
            Log.d("BillingManager", "onProductDetailsResponse: " + result + " " + billingResult.b);
        }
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
        SkuCache skuCache = BillingController.getInstance().skuCache;
        // Starts as every pending sku. Skus found in a purchase with b() equal to 1 are removed,
        // and the rest are set to state 1 after the loop.
        ArrayList<String> unacknowledgedSkus = new ArrayList<>(store.pendingSkus);
        for (Purchase purchase : purchases) {
            if (purchase.b() == 1) {
                store.handlePurchase(purchase);
                // 移除已经购买的
                unacknowledgedSkus.removeAll(purchase.a());
                // 处理cache
                for (String purchaseID : purchase.a()) {
                    SkuRecord skuRecord = skuCache.skuMap.get(purchaseID);
                    if (skuRecord == null) {
                        skuRecord = new SkuRecord();
                        skuCache.skuMap.put(purchaseID, skuRecord);
                    }
                }
                // processedPurchases holds the acknowledgements still in flight, so a purchase is
                // never sent twice at once.
                if (!purchase.d() && !processedPurchases.contains(purchase)) {
                    BillingConnector connector = BillingController.getInstance().connector;
                    // When the connector is not ready, the purchase is skipped without being
                    // recorded, so the next query tries it again.
                    if (!connector.isReady()) {
                        continue;
                    }
                    // The purchase is added before the request, so AcknowledgeListener's removal
                    // and empty check always see it.
                    processedPurchases.add(purchase);
                    String token = purchase.c();
                    if (token == null) {
                        throw new IllegalArgumentException("Purchase token must be set");
                    }
                    d.b.a.a.a_2 acknowledge = new d.b.a.a.a_2();
                    acknowledge.a = token;
                    connector.getBillingClient().a(acknowledge, new AcknowledgeListener(this, purchase));
                }
            } else {
                store.handlePurchase(purchase);
            }
        }

        for (String sku : unacknowledgedSkus) {
            store.updateState(sku, 1, null);
        }
        // While acknowledgements are outstanding, the query ends in AcknowledgeListener when the
        // last one returns.
        if (processedPurchases.isEmpty()) {
            finishPurchaseQuery(0);
        }
    }

    /**
     * Clears the flag first, then marks still-unknown pending skus as pending. The result only
     * picks the log text.
     */
    public final void finishPurchaseQuery(int result) {
        queryingPurchases = false;
        store.queuePendingProducts();
        if (Logger.DEBUG) {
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
