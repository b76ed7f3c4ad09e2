/*
 * Keeps the in-memory ProductInfo for each sku, the list of skus to query, and a per-sku purchased
 * flag stored in the "billing_preference" shared preferences. BillingManager feeds sku and
 * purchase results in. Every state change goes through updateState, which rewrites the stored flag
 * when it differs and hands a callback to eventBus. Each product lookup also posts a BillingPoller
 * to the main handler once more than four hours have passed since lastQueryTime.
 */
package app.billing2;

import android.os.SystemClock;
import android.util.Log;

import app.billing.ProductInfo;
import app.billing.ProductListener;
import app.base.CallbackList;
import app.base.Logger;
import app.base.MainHandler;
import app.prefs.hook.SharedPreferenceHelper;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 产品列表数据
 */
public class ProductStore {
    // 轮询时间间隔
    private static final long POLL_INTERVAL = 4 * 60 * 60 * 1000L; // 4 hour
    public final Map<String, ProductInfo> products = new HashMap<>();
    /**
     * The skus that both BillingManager queries ask about; nothing in this class adds to it.
     */
    public final List<String> pendingSkus;
    // 事件
    public final CallbackList<ProductListener> eventBus;
    public final StoreListener listener;

    public final SharedPreferenceHelper preferences;


    /**
     * elapsedRealtime of the last successful sku-details response, set by BillingManager; it stays
     * 0 until then.
     */
    public long lastQueryTime;

    public ProductStore(CallbackList<ProductListener> eventBus, StoreListener listener) {
        this.eventBus = eventBus;
        this.listener = listener;
        pendingSkus = new ArrayList<>();
        preferences = new SharedPreferenceHelper("billing_preference");
    }


    public boolean hasPendingProducts() {
        return !pendingSkus.isEmpty();
    }

    /**
     * 获取产品信息
     *
     * @param sku 产品id
     * @return 产品信息
     */
    public ProductInfo getProduct(String sku) {
        ProductInfo productInfo = products.get(sku);
        if (productInfo == null) {
            // A new product starts at state 3 when the stored flag says purchased, otherwise at
            // -1, which queuePendingProducts later turns into 0.
            int state = isPurchased(sku) ? 3 : -1;
            productInfo = new ProductInfo(sku, state);
            products.put(sku, productInfo);
        }
        long systemUptimeMillis = SystemClock.elapsedRealtime();
        long diff = systemUptimeMillis - lastQueryTime;
        // Example: lastQueryTime 0 and uptime of 5 hours give a diff of 18,000,000 ms, above
        // 14,400,000, so a poller is posted. This repeats on every lookup until a successful sku
        // query updates lastQueryTime.
        if (diff > POLL_INTERVAL) {
            MainHandler.getInstance().handler.post(new BillingPoller(listener));
        }
        return productInfo;
    }

    /**
     * 将未知状态的产品标记为处理中并通知
     */
    public void queuePendingProducts() {
        Iterator<String> iterator = pendingSkus.iterator();
        while (iterator.hasNext()) {
            String sku = iterator.next();
            ProductInfo product = getProduct(sku);
            // Only products still at -1 change; a second call leaves them at 0 and sends nothing.
            if (product.state == -1) {
                product.state = 0;
                eventBus.forEachOnMainThread(new ProductUpdateCallback(product));
            }
        }
    }

    public interface StoreListener {

    }


    /**
     * 更新产品信息
     *
     * @param sku   产品id
     * @param state 产品状态
     * @param token token
     */
    public void updateState(String sku, int state, String token) {
        ProductInfo productInfo = getProduct(sku);
        // Setting the same state again does nothing: the token, the stored flag and the callback
        // are all left alone.
        if (productInfo.state != state) {
            productInfo.state = state;
            productInfo.purchaseToken = token;
            // The stored flag follows isSubscription() of the product after its new state is set,
            // and it is written only when it differs from the stored value.
            boolean desiredPurchased = productInfo.isSubscription();
            if (isPurchased(sku) != desiredPurchased) {
                preferences.putBoolean2(sku + "_purchased", desiredPurchased);
            }
            eventBus.forEachOnMainThread(new PurchaseUpdateCallback(productInfo));
        }
    }


    public boolean isPurchased(String sku) {
        // A missing key counts as not purchased.
        return preferences.getBoolean(sku + "_purchased", false);
    }

    /**
     * 打印所有产品信息
     */
    public void logState() {
        Collection<ProductInfo> infoList = products.values();
        if (Logger.enabled) {
            Log.e("BillingManager", "logInfo :" + infoList);
        }
    }


    public void handlePurchase(Purchase purchase) {
        // Maps purchase.getPurchaseState() as 0 to 1, 1 to 3 or 4, 2 to 2, and any other value to 0.
        switch (purchase.getPurchaseState()) {
            case 0:
                applyPurchaseState(purchase, 1);
                break;
            case 1:
                handlePurchased(purchase);
                break;
            case 2:
                applyPurchaseState(purchase, 2);
                break;
            default:
                if (Logger.enabled) {
                    Log.e("BillingManager", "Purchase in unknown state: " + purchase.getPurchaseState());
                }
                applyPurchaseState(purchase, 0);
                break;
        }
    }

    private void handlePurchased(Purchase purchase) {
        // Acknowledged purchases get 4 and unacknowledged ones get 3; a successful
        // AcknowledgeListener later moves them to 4.
        applyPurchaseState(purchase, purchase.isAcknowledged() ? 4 : 3);
    }

    public void applyPurchaseState(Purchase purchase, int state) {
        // Every sku in purchase.getSkus() gets the same state and the same purchase.getPurchaseToken() token.
        for (String sku : purchase.getSkus()) {
            updateState(sku, state, purchase.getPurchaseToken());
        }
    }
}
