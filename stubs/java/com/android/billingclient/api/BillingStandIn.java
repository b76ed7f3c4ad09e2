/*
 * Part of the Google Play Billing stand-in (not in the real library): the store behind
 * BillingClientImpl. It starts and stays empty: no product details, no purchases. Only a test's
 * own call may add a product (addSkuDetails) or a purchase (addPurchase); the app never calls
 * this class.
 */
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class BillingStandIn {
    private static final List<SkuDetails> skuDetails = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<BillingClientImpl> clients = new ArrayList<>();

    private BillingStandIn() {
    }

    /**
     * Makes product details known to every client, replacing earlier details of the same sku.
     */
    public static synchronized void addSkuDetails(SkuDetails details) {
        for (int i = skuDetails.size() - 1; i >= 0; i--) {
            if (skuDetails.get(i).getSku().equals(details.getSku())) {
                skuDetails.remove(i);
            }
        }
        skuDetails.add(details);
    }

    /**
     * Records a purchase as Play would after a completed buy, and reports it to every connected
     * client's PurchasesUpdatedListener on the main thread.
     */
    public static void addPurchase(final Purchase purchase) {
        final List<BillingClientImpl> targets;
        synchronized (BillingStandIn.class) {
            purchases.add(purchase);
            targets = new ArrayList<>(clients);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Purchase> list = new ArrayList<>();
                list.add(purchase);
                for (BillingClientImpl client : targets) {
                    if (client.isReady()) {
                        client.purchasesUpdatedListener.onPurchasesUpdated(
                                BillingClientImpl.result(BillingClient.BillingResponseCode.OK, ""), list);
                    }
                }
            }
        });
    }

    /**
     * Empties the store (product details and purchases) and forgets the connected clients.
     */
    public static synchronized void reset() {
        skuDetails.clear();
        purchases.clear();
        clients.clear();
    }

    static synchronized List<SkuDetails> skuDetails() {
        return new ArrayList<>(skuDetails);
    }

    static synchronized List<Purchase> purchases() {
        return new ArrayList<>(purchases);
    }

    static synchronized void register(BillingClientImpl client) {
        if (!clients.contains(client)) {
            clients.add(client);
        }
    }

    static synchronized void unregister(BillingClientImpl client) {
        clients.remove(client);
    }

    /**
     * Marks the purchase with this token acknowledged; false when no such purchase is known.
     */
    static synchronized boolean acknowledge(String token) {
        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            if (token.equals(purchase.getPurchaseToken())) {
                if (!purchase.isAcknowledged()) {
                    try {
                        JSONObject json = new JSONObject(purchase.getOriginalJson());
                        json.put("acknowledged", true);
                        purchases.set(i, new Purchase(json.toString(), purchase.getSignature()));
                    } catch (JSONException e) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
}
